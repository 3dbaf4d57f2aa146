/*
 * Checks the Pull screen, reached from Home's drawer, against sign-in requests created on the
 * server. pull opens the drawer, taps the entry named Pull and expects the next screen to be a
 * PullActivity. row waits for the adapter to hold the given count, scrolls to the index and waits
 * for that row to be laid out. The test reloads with a swipe after three requests are made and
 * checks that no log line holds the first request's key, then opens each row, whose kind decides
 * the screen.
 */
package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import authserver.PushRoutes.Pending;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.UpdateMail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Pull: the requests that the stand-in holds, listed on PullActivity, each opening its screen. */
public class PullTest extends WithAccount {
    /** Home's drawer entry "Pull". */
    private Activity pull(Activity home) {
        home.findViewById(R.id.toolbar_left_tv).performClick();
        // Idling lets the drawer open before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = home.findViewById(R.id.nav_view).findViewById(R.id.recyclerview);
        // Every child named Pull is tapped, not just the first.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("Pull".equals(text(entries.getChildAt(i), R.id.tv_drawer_name))) {
                entries.getChildAt(i).performClick();
            }
        }
        Activity pull = next();
        assertTrue(pull instanceof PullActivity);
        return pull;
    }

    /** Row i of the list, once the list holds count requests. */
    private static View row(Activity pull, int count, int i) {
        RecyclerView list = pull.findViewById(R.id.recyclerview);
        // The adapter may be unset or still loading, so both conditions are awaited before
        // scrolling.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Scrolling first makes row i a laid-out child even when it starts off screen.
        list.scrollToPosition(i);
        until(() -> list.getLayoutManager().findViewByPosition(i) != null);
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void pullListsPendingRequestsReloadsOnSwipeAndOpensEachByItsKind() throws Exception {
        Activity home = home();
        Activity pull = pull(home);
        untilToast("No pending notification");

        // The third argument decides the kind: null gives a sign-in that opens RequestActivity,
        // "true" one that opens ExtraSecurityActivity, and "deny" one that opens UpdateMail, as
        // the rows checked below show.
        Pending login = push.signIn("LIC-ALICE-MAIL", "198.51.100.21", null);
        push.signIn("LIC-ALICE-MAIL", "198.51.100.22", "true");
        push.signIn("LIC-ALICE-MAIL", "198.51.100.23", "deny");
        swipeDown(pull.findViewById(R.id.swipetorefresh));
        View row = row(pull, 3, 0);
        // No log message may contain the request's key.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(login.key));
        }
        assertEquals("alice", text(row, R.id.txt_name));
        assertEquals("Example Org", text(row, R.id.txt_org_name));
        assertEquals("Mail", text(row, R.id.txt_app_name));
        assertEquals("198.51.100.21", text(row, R.id.txt_ip));
        // Date and time come from the request's creation time, formatted in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(login.created)), text(row, R.id.txt_date));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(login.created)), text(row, R.id.txt_time));
        assertEquals("Lyon,France", text(row, R.id.txt_country));

        row.performClick();
        Activity request = next();
        assertTrue(request instanceof RequestActivity);
        assertEquals("198.51.100.21", text(request, R.id.txt_device_id));

        // Each further row is reached by opening Pull again from Home.
        row(pull(home), 3, 1).performClick();
        Activity extra = next();
        assertTrue(extra instanceof ExtraSecurityActivity);
        assertEquals("198.51.100.22", text(extra, R.id.txt_device_ip));

        row(pull(home), 3, 2).performClick();
        Activity update = next();
        assertTrue(update instanceof UpdateMail);
        assertEquals("198.51.100.23", text(update, R.id.updatemail_ip));
    }
}
