package com.velvaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.HomeActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Credentials;
import com.velvaza.utils.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app with an activated account and the licence accepted (Splash goes Home), and drives Home's drawer. */
class HomeRun {
    final Context context = RuntimeEnvironment.getApplication();
    final AppRun run = new AppRun(null);

    /** The account is stored the way activation stores it (pop flag "1": mail launch on), with a device id. */
    ActivityController<HomeActivity> start() {
        storeAccount();
        new PreferenceManager(context).setLicecenseAgreement(true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        run.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    void storeAccount() {
        Credentials account = new Credentials();
        account.setUserxml("alice");
        account.setUsrName("alice");
        account.setApplication("Mail");
        account.setSeed("JBSWY3DPEHPK3PXP");
        account.setCounter(30);
        account.setPopFlag("1");
        assertTrue(DatabaseHandler.getInstance(context).insertRecord(context, account));
    }

    static List<String> entries(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_drawer_name)).getText().toString());
        }
        return names;
    }

    /** How often the list of codes is redrawn while the given seconds pass. */
    static int redraws(Activity screen, int seconds) {
        int[] count = {0};
        ((RecyclerView) screen.findViewById(R.id.recyclerview_otps)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        count[0]++;
                    }
                });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return count[0];
    }

    /** Lets the drawer slide: time passes and a frame is drawn, which moves the drawer on. */
    static void settle(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the menu button, taps the named entry and returns what the app started. */
    Intent tapEntry(Activity screen, String name) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.toolbar_left_tv).performClick();
        settle(screen);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.getChildAt(entries(screen).indexOf(name)).performClick();
        settle(screen);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view and opens the screen the app started. */
    Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return run.follow(0);
    }

    /** Installs a mail app on the device: a launcher activity that also handles mailto: links. */
    static ComponentName installMailApp(Context context) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName inbox = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        packages.addActivityIfNotPresent(inbox);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(inbox, launcher);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(inbox, mailto);
        return inbox;
    }
}
