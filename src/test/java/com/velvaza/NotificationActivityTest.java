/*
 * Opens NotificationActivity directly with the JSON of a pending sign-in, then checks what it
 * shows and what it reports back. Deny needs a confirmation dialog and accept does not; each
 * decision is awaited in the push routes' decisions by request key. A third message, with its User
 * field removed, is denied too, and the count staying at two shows that this deny records nothing.
 */
package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import authserver.PushRoutes.Pending;

import com.google.gson.JsonObject;
import com.velvaza.activity.NotificationActivity;

import org.junit.Test;

/** NotificationActivity, the older accept/deny screen that nothing opens: started directly with a request. */
public class NotificationActivityTest extends WithAccount {
    @Test
    public void startedWithARequestItShowsItItsAcceptAndDenyReachTheServer() throws Exception {
        home();
        Pending request = push.signIn("LIC-ALICE-MAIL", "198.51.100.71", null);
        Activity screen = run.open(new Intent(context, NotificationActivity.class)
                .putExtra("Notification_Details", push.push(request)));
        assertEquals("alice", text(screen, R.id.txt_name));
        assertEquals("Mail", text(screen, R.id.txt_appname));
        assertEquals("198.51.100.71", text(screen, R.id.txt_ip));
        assertEquals("Lyon,France", text(screen, R.id.txt_country));

        tapView(screen, R.id.rel_deny_btn);
        confirm();
        until(() -> "Deny".equals(push.decisions.get(request.key)));

        Pending accepted = push.signIn("LIC-ALICE-MAIL", "198.51.100.72", null);
        tapView(run.open(new Intent(context, NotificationActivity.class)
                .putExtra("Notification_Details", push.push(accepted))), R.id.rel_accept_btn);
        until(() -> "Accept".equals(push.decisions.get(accepted.key)));

        // The pending request's message is built as JSON so that a field can be dropped before it
        // is put into the intent.
        JsonObject noUser = push.signIn("LIC-ALICE-MAIL", "198.51.100.73", null).message(server.state);
        noUser.remove("User");
        tapView(run.open(new Intent(context, NotificationActivity.class)
                .putExtra("Notification_Details", noUser.toString())), R.id.rel_deny_btn);
        confirm();
        assertEquals(2, push.decisions.size());
    }
}
