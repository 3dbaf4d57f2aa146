/*
 * Robolectric tests of activation with user and password. Each run fills in the server URL, picks
 * the application, submits the credentials and then types the SMS code taken from the server's
 * outbox. Success has to reach HomeActivity with the licence marked as used by this device. A
 * wrong password or a wrong code has to leave no stored credential and an unused licence.
 * ActivityForm is also started on its own, where the OTP step appears as a panel on the same
 * screen.
 */
package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import authserver.ActivationRoutes;

import com.velvaza.activity.ActivityForm;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ReceiveOTPActivity;
import com.velvaza.database.DatabaseHandler;

import org.junit.Test;

/** Activation with user and password (Domain ID tab, ActivityForm) against the stand-in server. */
public class ActivationTest extends WithServer {
    /** Domain ID tab: the server URL (done on the keyboard), then the application, user and password. */
    private void domainLogin(Activity screen, String user, String password) {
        EditText url = screen.findViewById(R.id.et_server_url);
        // The URL is typed only when the field is empty, so a second login on the same screen
        // reuses it. Pressing Done on the keyboard is what makes the screen load the applications.
        if (url.getText().length() == 0) {
            url.setText(server.url());
            url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        Spinner applications = screen.findViewById(R.id.spn_app_id);
        // Waits until the application spinner has an adapter and is enabled, that is, after the
        // server's list arrived. Then position 1 is chosen.
        until(() -> applications.getAdapter() != null && applications.isEnabled());
        applications.setSelection(1);
        type(screen, R.id.et_name, user);
        type(screen, R.id.et_passwd, password);
        screen.findViewById(R.id.rl_submit_btn).performClick();
    }

    private static void submitOtp(Activity screen, String otp) {
        type(screen, R.id.et_receive_otp, otp);
        screen.findViewById(R.id.rl_receive_otp_submit).performClick();
    }

    @Test
    public void domainIdActivatesWithTheSmsCodeAndHomeListsTheAccount() {
        Activity screen = activationScreen(1);
        domainLogin(screen, "alice", "alice-pass-1");
        Activity otp = next();
        assertTrue(otp instanceof ReceiveOTPActivity);
        // The heading must show the phone number the server holds for that user.
        assertEquals("PLEASE ENTER SIX DIGIT CODE SENT TO +15550100001", text(otp, R.id.txt_receive_otp_head));

        // The code is the first message the server put in its outbox during this login.
        submitOtp(otp, server.outbox.get(0).code);
        Activity home = next();
        assertTrue(home instanceof HomeActivity);
        assertEquals("alice / Mail (Example Org)", firstRow(home));
        assertEquals(deviceId(), server.state.licence("LIC-ALICE-MAIL").usedBy);
    }

    @Test
    public void wrongPasswordOrWrongSmsCodeGivesTheMessageAndStoresNothing() {
        Activity screen = activationScreen(1);
        domainLogin(screen, "alice", "not-her-password");
        // The toast must carry the server's own wrong-password text. No SMS is queued and no next
        // screen is started.
        until(() -> ActivationRoutes.WRONG_PASSWORD.equals(toast()));
        assertTrue(server.outbox.isEmpty());
        assertNull(shadowOf(context).peekNextStartedActivity());

        domainLogin(screen, "alice", "alice-pass-1");
        Activity otp = next();
        String code = server.outbox.get(0).code;
        // Picks a code sure to differ from the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        submitOtp(otp, code.equals("000000") ? "111111" : "000000");
        until(() -> context.getString(R.string.incorrect_otp).equals(toast()));
        // A rejected code must leave the local credential table empty and the licence unused on
        // the server.
        assertEquals(0, DatabaseHandler.getInstance(context).getAllCred().size());
        assertNull(server.state.licence("LIC-ALICE-MAIL").usedBy);
    }

    /** ActivityForm started directly: bob's user, password and the server URL, up to its OTP panel. */
    private Activity formToOtpPanel() {
        Activity form = run.open(new Intent(context, ActivityForm.class));
        type(form, R.id.et_name, "bob");
        type(form, R.id.et_passwd, "bob-pass-2");
        type(form, R.id.et_server_url, server.url());
        form.findViewById(R.id.rl_submit_btn).performClick();
        // ActivityForm does not start a new screen for the code. It makes its OTP layout visible,
        // so the test waits on that visibility.
        until(() -> form.findViewById(R.id.rl_otp_layout).getVisibility() == View.VISIBLE);
        assertEquals("PLEASE ENTER SIX DIGIT CODE SENT TO +15550100002", text(form, R.id.txt_headd));
        return form;
    }

    @Test
    public void activityFormWithoutAMatchingApplicationNameAsksForTheFirstApplication() {
        // The server's application name is changed so that no name matches. Reaching the OTP panel
        // with the same heading shows the form falls back to the first application.
        server.state.nicApp = "Calendar";
        formToOtpPanel();
    }

    @Test
    public void activityFormStartedDirectlyActivatesWithTheSmsCode() {
        Activity form = formToOtpPanel();
        // The pin view takes the six-digit code from the first outbox message.
        type(form, R.id.pinView, server.outbox.get(0).code);
        form.findViewById(R.id.rl_submit_otp_btn).performClick();
        assertTrue(next() instanceof HomeActivity);
        assertEquals(deviceId(), server.state.licence("LIC-BOB-MAIL").usedBy);
    }
}
