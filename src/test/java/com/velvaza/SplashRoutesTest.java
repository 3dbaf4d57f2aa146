/*
 * Tests the screen SplashActivity routes to from stored state. A fresh install goes to the licence
 * agreement and then to the two-tab activation screen. An accepted licence together with a stored
 * account goes to Home. Either one alone still leads to activation. HomeRun.storeAccount writes
 * the account straight into storage.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.LicenceAgreementActivty;
import com.velvaza.activity.LoginActivationScreen;
import com.velvaza.activity.SplashActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the app goes from SplashActivity, by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppRun run = new AppRun(null);

    private void storeAccount() {
        new HomeRun().storeAccount();
    }

    @Test
    public void freshInstallGoesToLicenceThenActivationWithTwoTabs() {
        assertTrue(run.launch() instanceof SplashActivity);
        // The screen that follows the splash.
        Activity licence = run.follow(1000);
        assertTrue(licence instanceof LicenceAgreementActivty);
        assertTrue(((TextView) licence.findViewById(R.id.tv_licence_text)).getText().toString().startsWith("COPYRIGHTS:"));

        licence.findViewById(R.id.rel_bottom_btn).performClick();
        // Accepting stores the agreement in preferences before the activation screen opens.
        assertTrue(new PreferenceManager(context).isLicenceAgreementDone());
        Activity activation = run.follow(0);
        assertTrue(activation instanceof LoginActivationScreen);
        TabLayout tabs = activation.findViewById(R.id.tablayout_login);
        assertEquals(2, tabs.getTabCount());
        assertEquals("QR Code", tabs.getTabAt(0).getText().toString());
        assertEquals("Domain ID", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activation.findViewById(R.id.viewpager_login);
        // Moving the pager to page 1 also selects tab 1, so pager and tabs are linked.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void acceptedLicenceWithAccountGoesHome() {
        new PreferenceManager(context).setLicecenseAgreement(true);
        storeAccount();
        run.launch();
        assertTrue(run.follow(1000) instanceof HomeActivity);
    }

    @Test
    public void accountWithoutLicenceOrLicenceWithoutAccountGoesToActivation() {
        storeAccount();
        run.launch();
        assertTrue(run.follow(1000) instanceof LoginActivationScreen);

        // Deletes the only stored credential and then accepts the licence, so the relaunch has a
        // licence but no account.
        DatabaseHandler.getInstance(context).delete(DatabaseHandler.getInstance(context).getAllCred().get(0));
        new PreferenceManager(context).setLicecenseAgreement(true);
        run.launch();
        assertTrue(run.follow(1000) instanceof LoginActivationScreen);
    }
}
