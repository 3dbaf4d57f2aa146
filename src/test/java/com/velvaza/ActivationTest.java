package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import authserver.ActivationRoutes;
import authserver.AuthServer;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ReceiveOTPActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Activation of accounts against the stand-in server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppRun run = new AppRun(null);
    private ServerRun stand;
    private AuthServer server;

    @Before
    public void setUp() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2468");
        stand = ServerRun.start(0);
        server = stand.server;
        ServerRun.newFirebaseToken("token-1");
    }

    @After
    public void tearDown() {
        stand.close();
    }

    /** From the app's start, past the licence, to the given tab of the activation screen. */
    private Activity activationScreen(int tab) {
        run.launch();
        run.follow(1000).findViewById(R.id.rel_bottom_btn).performClick();
        Activity screen = run.follow(0);
        ((ViewPager) screen.findViewById(R.id.viewpager_login)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the screen that the app starts, and opens it. */
    private Activity next() {
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        return run.follow(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Domain ID tab: the server URL (done on the keyboard), then the application, user and password. */
    private void domainLogin(Activity screen, String user, String password) {
        EditText url = screen.findViewById(R.id.et_server_url);
        if (url.getText().length() == 0) {
            url.setText(server.url());
            url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        Spinner applications = screen.findViewById(R.id.spn_app_id);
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

    /** The row texts of Home's first account. */
    private static String firstRow(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        until(() -> list.getChildCount() > 0);
        return text(list.getChildAt(0), R.id.tv_otp_user) + " / " + text(list.getChildAt(0), R.id.tv_otp_account);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String deviceId() {
        return MyApplication.getInstance().getDeviceId(context);
    }

    @Test
    public void domainIdActivatesWithTheSmsCodeAndHomeListsTheAccount() {
        Activity screen = activationScreen(1);
        domainLogin(screen, "alice", "alice-pass-1");
        Activity otp = next();
        assertTrue(otp instanceof ReceiveOTPActivity);
        assertEquals("PLEASE ENTER SIX DIGIT CODE SENT TO +15550100001", text(otp, R.id.txt_receive_otp_head));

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
        until(() -> ActivationRoutes.WRONG_PASSWORD.equals(toast()));
        assertTrue(server.outbox.isEmpty());
        assertNull(shadowOf(context).peekNextStartedActivity());

        domainLogin(screen, "alice", "alice-pass-1");
        Activity otp = next();
        String code = server.outbox.get(0).code;
        submitOtp(otp, code.equals("000000") ? "111111" : "000000");
        until(() -> context.getString(R.string.incorrect_otp).equals(toast()));
        assertEquals(0, DatabaseHandler.getInstance(context).getAllCred().size());
        assertNull(server.state.licence("LIC-ALICE-MAIL").usedBy);
    }
}
