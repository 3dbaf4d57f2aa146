package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import authserver.ActivationRoutes;
import authserver.PolicyRoutes;

import com.velvaza.activity.AddCountryActivity;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Logs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Manage Policy (sections, deleting, adding and editing countries) and Logs, each opened from Home's drawer. */
public class PolicyTest extends WithServer {
    private static final String COUNTRY = "USER COUNTRY POLICY";
    private static final String DEVICES = "MANAGE ACTIVATED DEVICES";
    private static final String WIFI = "MANAGE WIFI DEVICES";
    private static final String DECISIONS = "MANAGE DEVICE DECISIONS";
    private static final String INDIA = "India From 2026-01-01 00:00 To 2026-12-31 23:59";
    private static final String FRANCE = "France From 2026-06-01 08:00 To 2027-06-01 08:00";
    private final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();

    @Before
    public void device() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** From the app's start, each licence's QR code scanned (Home's add button for the next), to Home. */
    private Activity home(String... licences) {
        Activity screen = activationScreen(0);
        Activity home = null;
        for (String key : licences) {
            if (home != null) {
                home.findViewById(R.id.rel_bottom_btn).performClick();
                screen = next();
            }
            screen.findViewById(R.id.rl_scan_qr_btn).performClick();
            Activity qr = next();
            qr.findViewById(R.id.qr_img).performClick();
            ShadowActivity shadow = shadowOf(qr);
            Intent request = shadow.getNextStartedActivityForResult().intent;
            shadowOf(context).getNextStartedActivity();
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                    ActivationRoutes.qrCode(server, server.state.licence(key))));
            home = next();
        }
        return home;
    }

    /** Opens the screen the app starts; one already open (single top) gets the intent anew. */
    private Activity open() {
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        for (Map.Entry<Activity, ActivityController<?>> open : screens.entrySet()) {
            if (open.getKey().getClass().getName().equals(intent.getComponent().getClassName())) {
                open.getValue().newIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();
                return open.getKey();
            }
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The drawer's entry, tapped after the toolbar's menu button opened the drawer. */
    private Activity drawer(Activity screen, String entry) {
        screen.findViewById(R.id.toolbar_left_tv).performClick();
        row(((MyNavigationBaseActivity) screen).recyclerView, entry).performClick();
        return open();
    }

    private static RecyclerView list(View parent) {
        return parent.findViewById(R.id.view_stub) != null
                ? parent.findViewById(R.id.view_stub).findViewById(R.id.recyclerview)
                : parent.findViewById(R.id.recyclerview);
    }

    private static RecyclerView list(Activity screen) {
        return list(screen.getWindow().getDecorView());
    }

    /** The shown rows: each the texts of its views that have an id (labels have none). */
    private static List<String> rows(RecyclerView list) {
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 6000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(texts(list.getChildAt(i)).trim());
            }
        }
        return rows;
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return view.getId() == View.NO_ID ? "" : ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The shown row whose texts start with the text. */
    private static View row(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && texts(row).trim().startsWith(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    private static void click(RecyclerView list, String row, int view) {
        row(list, row).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void untilRows(RecyclerView list, String... rows) {
        until(() -> rows(list).equals(List.of(rows)));
    }

    /** Confirms the latest dialog (its accept button). */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dialog's date field and picks the date in the picker that opens. */
    private static void pickDate(Dialog dialog, int field, int year, int month, int day) {
        dialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void untilToastText(String text) {
        until(() -> text.equals(toast()));
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Pulls the list down and lets go. The spinner's move animation ends, as it is drawn, with View.onAnimationEnd,
     * which hands on to the refresh; Robolectric runs view animations without drawing them, so that call is made here.
     */
    private static void swipeDown(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 1200; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(layout.isRefreshing());
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof RecyclerView)) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void managePolicyShowsEachSectionAndSwitchesAccount() throws Exception {
        Activity home = home("LIC-BOB-MAIL", "LIC-ALICE-MAIL");
        Activity policy = drawer(home, "Manage Policy");
        assertTrue(policy instanceof ManagePolicyActivity);
        RecyclerView list = list(policy);
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);

        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, "", "No country added!", DEVICES, WIFI, DECISIONS);
        row(list, DEVICES).performClick();
        assertEquals(List.of(COUNTRY, DEVICES), rows(list).subList(0, 2));
        assertTrue(rows(list).get(2).startsWith("androidGCM " + deviceId() + " "));
        row(list, WIFI).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, "No wifi device found!", DECISIONS);
        row(list, DECISIONS).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS, "No device decision found!");
        row(list, DECISIONS).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);

        row(list, WIFI).performClick();
        PolicyRoutes.Wifi wifi = new PolicyRoutes.Wifi();
        wifi.bssid = "66:77:88:99:aa:bb";
        wifi.ssid = "Home";
        wifi.activationTime = "2026-12-01 18:00";
        policies().data.accounts.get("bob/11").wifi.add(wifi);
        swipeDown(policy.findViewById(R.id.swipetorefresh));
        untilRows(list, COUNTRY, DEVICES, WIFI, "Home 66:77:88:99:aa:bb 2026-12-01 18:00", DECISIONS);

        TextView users = policy.findViewById(R.id.toolbar_right_tv);
        assertEquals(View.VISIBLE, users.getVisibility());
        users.performClick();
        RecyclerView accounts = list(shadowOf(context).getLatestPopupWindow().getContentView());
        assertEquals(List.of("bob\n(example.com-Mail)", "alice\n(example.com-Mail)"), rows(accounts));
        row(accounts, "alice").performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, "", INDIA, FRANCE, DEVICES, WIFI, DECISIONS);
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);
    }

    private PolicyRoutes policies() {
        return PolicyRoutes.of(server);
    }
}
