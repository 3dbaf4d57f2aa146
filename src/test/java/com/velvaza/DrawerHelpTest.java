/*
 * Robolectric tests of the home screen's drawer and of the screens reached from it, run through
 * HomeRun and AppRun on a 480 by 800 dp configuration. Most checks tap a drawer entry or a view,
 * take the Intent the app started, assert its target and then open it to inspect the new screen.
 * Help and About are covered, as are the daily version check (keyed by today's date in the "sp"
 * preferences) and older activities that no entry opens. Help is normally hidden, so its test
 * switches the static MyConstants.hide_Help flag and restores it afterwards.
 */
package com.velvaza;

import static com.velvaza.HomeRun.entries;
import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvaza.activity.AboutActivity;
import com.velvaza.activity.ContactAdministratorActivity;
import com.velvaza.activity.HelpActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.HomeActivityOld;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.MainActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.SetPinActivity;
import com.velvaza.activity.SettingActivity;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.utils.MyConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer of the home screen, Help, About, the daily version check and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DrawerHelpTest {
    /**
     * Each test instance gets a new HomeRun. The context and the AppRun come from it, so every
     * screen opened here shares one application.
     */
    private final HomeRun app = new HomeRun();
    private final Context context = app.context;
    private final AppRun run = app.run;

    private HomeActivity home() {
        return app.start().get();
    }

    @Test
    public void drawerOpensEachScreenAndLaunchesMail() throws Exception {
        HomeActivity home = home();
        // The drawer order. The screens array below follows it index by index.
        assertEquals(List.of("Home", "Pull", "Launch email", "Manage Policy", "Settings", "Logs", "About"), entries(home));
        // The null at index 2 marks "Launch email", which starts no screen of this app and is
        // checked separately after the loop.
        Class<?>[] screens = {HomeActivity.class, PullActivity.class, null, ManagePolicyActivity.class,
                SettingActivity.class, LogsActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            Intent started = app.tapEntry(home, entries(home).get(i));
            // Both the Intent's target class and the class of the activity AppRun actually builds
            // from it must match.
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(screens[i], run.open(started).getClass());
        }

        // a mail app on the device; none saved yet: the chooser opens on it
        ComponentName inbox = HomeRun.installMailApp(context);
        Intent chooser = app.tapEntry(home, "Launch email");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(inbox, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());

        // the saved mail app opens itself; a saved app that is gone gives its toast and the chooser
        String key = context.getString(R.string.packagenamekey);
        // The preference is written with commit so it is on disk before the next tap reads it.
        context.getSharedPreferences("sp", 0).edit().putString(key, "com.example.mail").commit();
        assertEquals(inbox, app.tapEntry(home, "Launch email").getComponent());
        // A saved package that is not installed must give the "Package not found" toast, fall back
        // to the chooser and clear the saved name.
        context.getSharedPreferences("sp", 0).edit().putString(key, "com.example.gone").commit();
        assertEquals(Intent.ACTION_CHOOSER, app.tapEntry(home, "Launch email").getAction());
        assertEquals("Package not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", context.getSharedPreferences("sp", 0).getString(key, null));
    }

    /**
     * Returns the index of the dot drawn from blue_dots, the one marking the current page, or -1
     * when no dot has it.
     */
    private static int dotOn(Activity pager) {
        LinearLayout dots = pager.findViewById(R.id.ll_rolls);
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.blue_dots) return i;
        }
        return -1;
    }

    @Test
    public void helpEntryTourVideoContactAndAbout() throws Exception {
        // Help is shown only while this flag is false. The finally block sets it back to true so
        // later tests in the same process see Help hidden again.
        MyConstants.hide_Help = false;
        try {
            HomeActivity home = home();
            // With the flag off, Help is the eighth entry, after About.
            assertEquals("Help", entries(home).get(7));
            Activity help = run.open(app.tapEntry(home, "Help"));

            // the tour: web login has six pages and a dot each, the dots follow the page, skip goes back to Help
            Activity pager = app.tap(app.tap(help, R.id.ll_taketour), R.id.ll_weblogin);
            ViewPager pages = pager.findViewById(R.id.viewpager);
            // Seven pages against six dots. The extra last page has no dot, and moving onto it
            // returns to Help, as the drag below shows for the IMAP tour.
            assertEquals(7, pages.getAdapter().getCount());
            assertEquals(6, ((LinearLayout) pager.findViewById(R.id.ll_rolls)).getChildCount());
            assertEquals(0, dotOn(pager));
            pages.setCurrentItem(1);
            assertEquals(1, dotOn(pager));
            assertTrue(app.tap(pager, R.id.tv_skip) instanceof HelpActivity);
            // The IMAP tour has two dots, so three pages, and page 1 is its second-to-last.
            pager = app.tap(app.tap(help, R.id.ll_taketour), R.id.ll_imap);
            assertEquals(2, ((LinearLayout) pager.findViewById(R.id.ll_rolls)).getChildCount());

            // a finger dragging from the second-to-last page toward the last one opens Help once
            pages = pager.findViewById(R.id.viewpager);
            // Setting the page without smooth scrolling makes the pager sit on page 1 before the
            // drag starts.
            pages.setCurrentItem(1, false);
            long t = SystemClock.uptimeMillis();
            // The finger goes down at x 400, then moves left in 20-pixel steps from 380 to 120.
            // That is 14 moves spaced 20 ms apart, a 280-pixel drag toward the last page.
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
            for (int x = 380; x > 100; x -= 20) {
                pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
            }
            // follow(0) runs the pending main-looper work and opens whatever screen was started.
            // The next check proves no second Help Intent is queued.
            assertTrue(run.follow(0) instanceof HelpActivity);
            assertNull(shadowOf(help.getApplication()).getNextStartedActivity());

            // the video plays its gif from the assets
            Activity web = app.tap(app.tap(help, R.id.ll_watchvideo), R.id.ll_weblogin);
            // The WebView loads the gif from the app's assets. Opening that asset next fails the
            // test if the file is not packaged.
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/weblogin.gif", url);
            context.getAssets().open("weblogin.gif").close();

            assertTrue(app.tap(help, R.id.ll_contactadmin) instanceof ContactAdministratorActivity);

            Activity about = run.open(app.tapEntry(home, "About"));
            // About shows version 2.6 and a device ID ending in the suffix the assertion names.
            assertEquals("2.6", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
            String id = ((TextView) about.findViewById(R.id.txt_device_id)).getText().toString();
            assertTrue(id, id.endsWith("_6789abcdef"));
        } finally {
            MyConstants.hide_Help = true;
        }
    }

    /** The store can't be reached here: the check ends with no dialog and today's key saved, once a day. */
    @Test
    public void dailyVersionCheckRunsOncePerDay() throws Exception {
        // The check's preference key is today's date in ddMMyy form. After a run, the stored value
        // equals that same date.
        String today = new SimpleDateFormat("ddMMyy", Locale.getDefault()).format(new Date());
        SharedPreferences sp = context.getSharedPreferences("sp", 0);
        HomeActivity home = home();
        // Waits for the background check to save today's key. The store cannot be reached, so no
        // CustomDialog may have been shown.
        until(() -> sp.contains(today));
        assertEquals(today, sp.getString(today, null));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof CustomDialog);

        // checked today: neither base runs it again
        sp.edit().putString(today, "checked").commit();
        Activity settings = run.open(app.tapEntry(home, "Settings"));
        Activity setPin = app.tap(settings, R.id.ll_pinprotect);
        // Waits until the AsyncTask pool has no active task and an empty queue, then drains the
        // main looper, so any result the check posted has been applied before the assertion.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("checked", sp.getString(today, null));

        // not yet checked today: the other base (MyAppcompatActivity) runs it
        sp.edit().remove(today).commit();
        run.open(setPin.getIntent());
        until(() -> sp.contains(today));
    }

    /** Screens from older versions: nothing opens them; started directly, each opens, and the old Home lists the codes. */
    @Test
    public void olderScreensOpen() {
        home();
        // The old Home is built directly, since no drawer entry opens it. It must list one row
        // with a six-digit code and the account's user name.
        ActivityController<HomeActivityOld> oldHome = Robolectric.buildActivity(HomeActivityOld.class).setup();
        Activity old = oldHome.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView codes = old.findViewById(R.id.recyclerview_otps);
        assertEquals(1, codes.getChildCount());
        String code = ((TextView) codes.getChildAt(0).findViewById(R.id.tv_otp_code)).getText().toString();
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals("alice", ((TextView) codes.getChildAt(0).findViewById(R.id.tv_otp_user)).getText().toString());
        // After a pause and resume, HomeRun.redraws counts 3 out of 3. After destroy it counts 0,
        // so the old Home stops refreshing its codes once destroyed.
        oldHome.pause().resume();
        assertEquals(3, HomeRun.redraws(old, 3));
        oldHome.pause().stop().destroy();
        assertEquals(0, HomeRun.redraws(old, 3));
        // These two screens only have to open without finishing themselves.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(SetPinActivity.class).setup().get().isFinishing());
    }
}
