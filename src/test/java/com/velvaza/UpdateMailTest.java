package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.UpdateMail;

import java.util.List;

import org.junit.Test;

/** IP not registered (extraSecurity "deny"): UpdateMail sends the device's public IP, and may launch mail. */
public class UpdateMailTest extends WithAccount {
    @Test
    public void updateSendsThePublicIpAndUpdateAndLaunchOpensTheMailChooser() throws Exception {
        home();
        HomeRun.installMailApp(context);
        push.publicAddress = "198.51.100.200";
        // "deny" makes the notification open UpdateMail instead of the request screen.
        pushed("198.51.100.41", "deny");
        Activity screen = tap(notification().contentIntent);
        assertTrue(screen instanceof UpdateMail);
        assertEquals("alice", text(screen, R.id.updatemail_user));
        assertEquals("Example Org", text(screen, R.id.updatemail_organisation));
        assertEquals("Mail", text(screen, R.id.updatemail_appname));
        assertEquals("198.51.100.41", text(screen, R.id.updatemail_ip));
        assertEquals("Lyon,France", text(screen, R.id.updatemail_location));

        tapView(screen, R.id.updatemail_updatebtn);
        untilToast(context.getString(R.string.ip_update_success_0));
        assertTrue(next() instanceof PullActivity);
        List<JsonObject> ips = push.ips(deviceId());
        // Entry 0 is the IP update sent after activation, which home() waits for. Entry 1 is this
        // update, with ipType 0 and bssidFlag 1.
        assertEquals(2, ips.size());
        JsonObject update = ips.get(1);
        assertEquals("198.51.100.200", update.get("ip").getAsString());
        assertEquals(0, update.get("ipType").getAsInt());
        assertEquals(1, update.get("bssidFlag").getAsInt());

        tapView(tap(notification().contentIntent), R.id.updatemail_updatelaunchbtn);
        untilToast(context.getString(R.string.ip_update_success));
        // The chooser is started from background work, so the main looper runs until it is queued.
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.mail",
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getComponent().getPackageName());
        // The count stays at two after update-and-launch.
        assertEquals(2, push.ips(deviceId()).size());

        JsonObject noCity = push.signIn("LIC-ALICE-MAIL", "198.51.100.42", "deny").message(server.state);
        // Without "city", the location shows the country alone.
        noCity.remove("city");
        receive("message", noCity.toString());
        assertEquals("France", text(tap(notification().contentIntent), R.id.updatemail_location));
    }
}
