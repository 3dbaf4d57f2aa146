package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.utils.AuthPushUtil;

import java.time.Duration;

import org.junit.Test;

/** Settings' Sync Clock against the time server (the stand-in), and Home's codes after it. */
public class SyncClockTest extends WithServer {
    @Test
    public void syncClockSavesTheTimeServersOffsetAndHomeFollowsIt() throws Exception {
        HomeRun homeRun = new HomeRun();
        Activity home = homeRun.start().get();
        Activity settings = run.open(homeRun.tapEntry(home, "Settings"));

        // A server running 120 000 ms behind gives an offset of about +120 s. The range 119..121
        // allows for rounding and request time.
        server.clockSkew = -120_000;
        settings.findViewById(R.id.layout_clock_synch).performClick();
        untilToast(R.string.clock_synced_success_msg);
        long offset = AuthPushUtil.getNTPOffset(context);
        assertTrue("offset " + offset, offset >= 119 && offset <= 121);

        settings.finish();
        // Advances the main looper past a second so Home refreshes its codes with the new offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.tv_otp_code)).getText().toString();
        // Server time in seconds, e.g. local 1 000 120 with offset 120 gives 1 000 000.
        long serverTime = System.currentTimeMillis() / 1000 - offset;
        // The code for two seconds earlier is also accepted, in case a 30-second step boundary
        // fell between rendering and this check.
        assertTrue(shown, shown.equals(HomeTest.totp("JBSWY3DPEHPK3PXP", serverTime, 30))
                || shown.equals(HomeTest.totp("JBSWY3DPEHPK3PXP", serverTime - 2, 30)));

        server.stop();
        settings.findViewById(R.id.layout_clock_synch).performClick();
        untilToast(R.string.timeserver_failed_connection);
        assertEquals(offset, AuthPushUtil.getNTPOffset(context));
    }
}
