package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import authserver.PushRoutes.Pending;

import com.google.gson.JsonObject;
import com.velvaza.activity.SetPin;
import com.velvaza.activity.ShowMessageActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Login requests pushed by the server (the notification, RequestActivity, the decision sent back), and messages. */
public class PushLoginTest extends WithAccount {
    @Test
    public void pushedRequestIsAcceptedFromItsNotificationAndDeniedOnItsScreen() throws Exception {
        home();
        Pending first = pushed("198.51.100.7", null);
        // A request not yet answered is logged with user result -1. After Accept it becomes 1 and
        // after Deny 0, as the checks further down show.
        assertEquals(-1, log(first.key).getUsrResult());
        Notification shown = notification();
        // bigContentView is a RemoteViews, so applying it inflates real views that text() can
        // read.
        View big = shown.bigContentView.apply(context, null);
        assertEquals("alice - Mail", text(big, R.id.tv_name));
        assertEquals("198.51.100.7", text(big, R.id.tv_ip));
        assertEquals("Lyon,France", text(big, R.id.tv_loc));
        // The expected date is the request's creation time formatted with the same pattern, a
        // 12-hour clock with an AM/PM marker.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(new Date(first.created)), text(big, R.id.tv_date));
        assertEquals("Accept", shown.actions[0].title.toString());
        assertEquals("Deny", shown.actions[1].title.toString());

        // tap() opens the last intent saved in the action's PendingIntent. The decision is sent in
        // the background, so untilToast runs the main looper until the result toast appears.
        tap(shown.actions[0].actionIntent);
        untilToast("Login Approved");
        assertEquals("Accept", push.decisions.get(first.key));
        assertEquals(1, log(first.key).getUsrResult());

        Pending second = pushed("198.51.100.8", null);
        // Tapping the notification body, not an action, opens the request screen, where the user
        // decides.
        Activity request = tap(notification().contentIntent);
        assertEquals("198.51.100.8", text(request, R.id.txt_device_id));
        request.findViewById(R.id.rel_deny_btn).performClick();
        untilToast("Login Denied");
        assertEquals("Deny", push.decisions.get(second.key));
        assertEquals(0, log(second.key).getUsrResult());

        // signIn only registers the request, and message() builds its payload without sending it.
        // With "city" removed, the stored location falls back to the country alone instead of
        // "Lyon,France".
        Pending noCity = push.signIn("LIC-ALICE-MAIL", "198.51.100.12", null);
        JsonObject message = noCity.message(server.state);
        message.remove("city");
        receive("message", message.toString());
        assertEquals("France", log(noCity.key).getUsrLoc());
        // The test ends only once no live thread's stack trace mentions RequestActivity, so its
        // background work has finished.
        until(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("RequestActivity")));
    }

    @Test
    public void withThePinLockAcceptAsksForThePinFirst() throws Exception {
        home();
        // SETPIN_KEY true opens SetPin in set mode. Typing the same PIN in both fields turns the
        // PIN lock on.
        Activity set = run.open(new Intent(context, SetPin.class).putExtra(SetPin.SETPIN_KEY, true));
        type(set, R.id.pinView_set, "2468");
        type(set, R.id.pinView_cinfirm, "2468");

        Pending request = pushed("198.51.100.9", null);
        Activity screen = tap(notification().actions[0].actionIntent);
        // With the lock on, Accept first starts the PIN check for a result, and no decision is
        // sent yet.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SetPin.CHECKPINREQUESTCODE, ask.requestCode);
        assertNull(push.decisions.get(request.key));
        Activity check = run.open(ask.intent);
        type(check, R.id.pinView_set, "2468");
        // Hands the check screen's result code and data back to the request screen, as the
        // framework would. Only then does the accept go to the server.
        shadowOf(screen).receiveResult(ask.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        untilToast("Login Approved");
        assertEquals("Accept", push.decisions.get(request.key));
    }

    @Test
    public void timedOutRequestAndDenyWithoutNetworkGiveTheirMessages() throws Exception {
        home();
        Pending late = pushed("198.51.100.10", null);
        push.expire(late);
        tap(notification().actions[0].actionIntent);
        untilToast("Request TimeOut");
        assertNull(push.decisions.get(late.key));

        Pending request = pushed("198.51.100.11", null);
        // A null type leaves no active network.
        network(null, null);
        tap(notification().actions[1].actionIntent);
        // Read at once, without waiting: the connectivity check shows its toast before any
        // background work starts.
        assertEquals("Please check your internet connection", toast());
        assertNull(push.decisions.get(request.key));
    }

    @Test
    public void pushedMessageOpensShowMessageActivityWithItsTitleAndBody() throws Exception {
        home();
        // The "showmsg" data key carries a JSON object with title and body. Tapping its
        // notification opens ShowMessageActivity with both texts.
        receive("showmsg", "{\"title\":\"Maintenance\",\"body\":\"Sign-ins pause at 22:00.\"}");
        Activity shown = tap(notification().contentIntent);
        assertTrue(shown instanceof ShowMessageActivity);
        assertEquals("Maintenance", text(shown, R.id.tv_showmessage_title));
        assertEquals("Sign-ins pause at 22:00.", text(shown, R.id.tv_showmessage));
    }
}
