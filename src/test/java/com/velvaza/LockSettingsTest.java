package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.SetPin;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.MyConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** Settings' PIN and fingerprint locks as Home uses them, and the mail preference and security-mode rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockSettingsTest {
    private final HomeRun app = new HomeRun();
    private final Context context = app.context;
    private final SharedPreferences sp = context.getSharedPreferences("sp", 0);

    @After
    public void appStartsInTheBackgroundAgain() {
        MyConstants.APP_BACKGROUND = true;
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the PIN screen started for a result and types each entry into the PIN field it shows; once it is done, its result goes back. */
    private SetPin enterPins(Activity caller, int requestCode, String... pins) {
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        SetPin pin = Robolectric.buildActivity(SetPin.class, started.intent).setup().get();
        for (String entry : pins) {
            ((TextView) pin.findViewById(shown(pin, R.id.ll_two) ? R.id.pinView_cinfirm : R.id.pinView_set)).setText(entry);
        }
        handBack(caller, pin);
        return pin;
    }

    private static void handBack(Activity caller, SetPin pin) {
        if (pin.isFinishing()) {
            shadowOf(caller).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        }
    }

    /** The app goes to the background (the system trims its memory) and Home comes back. */
    private static void backgroundAndBack(ActivityController<HomeActivity> home) {
        home.pause().stop();
        ((MyApplication) home.get().getApplication()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings from Home's drawer, with the security-mode row tapped open (its options start closed). */
    private Activity settings(HomeActivity home) {
        Activity settings = app.run.open(app.tapEntry(home, "Settings"));
        assertFalse(shown(settings, R.id.ll_security_options));
        settings.findViewById(R.id.layout_security_mode).performClick();
        assertTrue(shown(settings, R.id.ll_security_options));
        return settings;
    }

    @Test
    public void pinLock() {
        ActivityController<HomeActivity> home = app.start();
        Activity settings = settings(home.get());

        // the PIN switch: set, a mismatching confirmation shakes and says so, then the match is kept hashed
        settings.findViewById(R.id.ll_pinprotect).performClick();
        SetPin set = enterPins(settings, 28, "1234", "4321");
        assertTrue(shown(set, R.id.txt_not_match));
        assertNotNull(set.findViewById(R.id.pinView_cinfirm).getAnimation());
        assertEquals("", ((TextView) set.findViewById(R.id.pinView_cinfirm)).getText().toString());
        ((TextView) set.findViewById(R.id.pinView_cinfirm)).setText("1234");
        handBack(settings, set);
        assertEquals("Pin set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
        String kept = sp.getString(SetPin.PASS_KEY, "");
        assertFalse(kept.isEmpty() || kept.contains("1234"));

        // back from the background, Home covers the codes and asks for the PIN; a wrong one says so
        assertFalse(shown(home.get(), R.id.rl_showotp));
        backgroundAndBack(home);
        assertTrue(shown(home.get(), R.id.rl_showotp));
        SetPin check = enterPins(home.get(), SetPin.CHECKPINREQUESTCODE, "9999");
        assertTrue(shown(check, R.id.txt_inccorect));
        assertFalse(check.isFinishing());
        ((TextView) check.findViewById(R.id.pinView_set)).setText("1234");
        handBack(home.get(), check);
        assertFalse(shown(home.get(), R.id.rl_showotp));

        // switching the lock off asks for the PIN first
        settings.findViewById(R.id.ll_pinprotect).performClick();
        enterPins(settings, 20, "1234");
        assertEquals("Pin removed successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
        backgroundAndBack(home);
        assertFalse(shown(home.get(), R.id.rl_showotp));
    }

    @Test
    public void wrongPinsCountAcrossScreens() {
        Activity settings = settings(app.start().get());
        settings.findViewById(R.id.ll_pinprotect).performClick();
        enterPins(settings, 28, "1234", "1234");

        // five wrong PINs on two screens: a third screen refuses even the right one
        for (String pins : new String[] {"1111 2222 3333", "4444 5555", "1234"}) {
            settings.findViewById(R.id.ll_pinprotect).performClick();
            assertFalse(enterPins(settings, 20, pins.split(" ")).isFinishing());
        }
        assertEquals("exceeded try limit! please try after some time.", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
    }

    @Test
    public void fingerprintLock() {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ActivityController<HomeActivity> home = app.start();
        Activity settings = settings(home.get());

        // the switch asks for the finger and turns the lock on
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sensor.authenticationSucceeds();
        assertEquals("Finger Protect turned on successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) settings.findViewById(R.id.switch_fingersensor)).isChecked());

        // Home asks for the finger (not the PIN screen); another finger leaves the codes covered, a match uncovers them
        backgroundAndBack(home);
        assertTrue(shown(home.get(), R.id.rl_showotp));
        assertNull(shadowOf(home.get().getApplication()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sensor.authenticationFails();
        assertTrue(shown(home.get(), R.id.rl_showotp));
        sensor.authenticationSucceeds();
        assertFalse(shown(home.get(), R.id.rl_showotp));

        // with no sensor the option is hidden
        sensor.setIsHardwareDetected(false);
        Activity noSensor = settings(home.get());
        assertEquals(View.GONE, noSensor.findViewById(R.id.ll_fingerprotect).getVisibility());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void mailPreferenceAndSecurityMode() {
        // a device without the fingerprint service: Settings opens, with the fingerprint option hidden
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        Activity settings = settings(app.start().get());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_fingerprotect).getVisibility());
        settings.findViewById(R.id.layout_security_mode).performClick();
        assertFalse(shown(settings, R.id.ll_security_options));

        // the mail preference asks for its permissions first
        settings.findViewById(R.id.layout_mailpreference).performClick();
        assertEquals(104, shadowOf(settings).getLastRequestedPermission().requestCode);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_SYNC_SETTINGS);

        // no mail account: says so
        settings.findViewById(R.id.layout_mailpreference).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(settings.getWindow().getDecorView(), "Mail not configured"));

        // a mail account: listed, and the chosen one stops syncing mail
        Account mail = new Account("alice@example.com", "com.google.android.gm.legacyimap");
        shadowOf(AccountManager.get(context)).addAccount(mail);
        String provider = "com.google.android.gm.email.provider";
        ContentResolver.setSyncAutomatically(mail, provider, true);
        settings.findViewById(R.id.layout_mailpreference).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alice@example.com", list.getListView().getAdapter().getItem(0).toString());
        list.getListView().performItemClick(null, 0, 0);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContentResolver.getSyncAutomatically(mail, provider));
    }
}
