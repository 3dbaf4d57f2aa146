package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import authserver.AuthServer;

import com.velvaza.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A device with a Firebase token, the stand-in server running, and steps through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected final Application context = RuntimeEnvironment.getApplication();
    protected final AppRun run = new AppRun(null);
    protected AuthServer server;
    private ServerRun stand;

    @Before
    public void startServer() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2468");
        stand = ServerRun.start(0);
        server = stand.server;
        ServerRun.newFirebaseToken("token-1");
    }

    @After
    public void stopServer() {
        stand.close();
    }

    /** From the app's start, past the licence, to the given tab of the activation screen. */
    protected Activity activationScreen(int tab) {
        run.launch();
        run.follow(1000).findViewById(R.id.rel_bottom_btn).performClick();
        Activity screen = run.follow(0);
        ((ViewPager) screen.findViewById(R.id.viewpager_login)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the screen that the app starts, and opens it (a permission request is left unanswered). */
    protected Activity next() {
        while (true) {
            until(() -> shadowOf(context).peekNextStartedActivity() != null);
            if (shadowOf(context).peekNextStartedActivity().getComponent() != null) {
                return run.follow(0);
            }
            shadowOf(context).getNextStartedActivity();
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected void untilToast(int message) {
        until(() -> context.getString(message).equals(toast()));
    }

    /** User and account of Home's first row. */
    protected static String firstRow(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(R.id.tv_otp_user)).getText() + " / "
                + ((TextView) row.findViewById(R.id.tv_otp_account)).getText();
    }

    protected String deviceId() {
        return MyApplication.getInstance().getDeviceId(context);
    }

    /**
     * Pulls the list down and lets go, as a finger does. A device ends the spinner's move animation when it draws the
     * next frames, and that hands on to the refresh; Robolectric draws none, so the spinner is told here that it ended.
     */
    protected static void swipeDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 1200; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(layout.isRefreshing());
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                ReflectionHelpers.callInstanceMethod(View.class, layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }
}
