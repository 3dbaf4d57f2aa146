/*
 * Drives the Manage Policy and Logs screens under Robolectric against a running server, starting
 * each test from QR activation. home answers each scan with a licence's QR code, drawer taps a
 * drawer entry, and open builds the activity the app started next or re-delivers the intent to one
 * already built, keeping every controller in screens. List checks lay a RecyclerView out at a
 * fixed size and flatten each visible row into the texts of its id'd views, so expected rows are
 * plain strings; until retries those checks while background loads finish. Tests edit the server's
 * policy data directly, then refresh or reopen to see it.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import authserver.ActivationRoutes;
import authserver.PolicyRoutes;

import com.velvaza.activity.AddCountryActivity;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Manage Policy (sections, deleting, adding and editing countries) and Logs, each opened from Home's drawer. */
public class PolicyTest extends WithServer {
    /**
     * Section headers as the list shows them; INDIA and FRANCE are the two country rows that the
     * account of LIC-ALICE-MAIL shows before any edit.
     */
    private static final String COUNTRY = "USER COUNTRY POLICY";
    private static final String DEVICES = "MANAGE ACTIVATED DEVICES";
    private static final String WIFI = "MANAGE WIFI DEVICES";
    private static final String DECISIONS = "MANAGE DEVICE DECISIONS";
    private static final String INDIA = "India From 2026-01-01 00:00 To 2026-12-31 23:59";
    private static final String FRANCE = "France From 2026-06-01 08:00 To 2027-06-01 08:00";
    /**
     * Every activity that open() built, with its controller, in creation order; open() looks here
     * first, so an activity already built gets newIntent instead of a second instance.
     */
    private final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();

    @Before
    public void device() {
        // Grants phone-state, camera and location permissions and reports a camera, so the app
        // finds them granted and a camera present when it checks.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** From the app's start, each licence's QR code scanned (Home's add button for the next), to Home. */
    private Activity home(String... licences) {
        // After the first licence, each further one starts from Home's bottom button rather than
        // from this first screen.
        Activity screen = activationScreen(0);
        Activity home = null;
        // With no licences the loop is skipped and null is returned.
        for (String key : licences) {
            if (home != null) {
                home.findViewById(R.id.rel_bottom_btn).performClick();
                screen = next();
            }
            screen.findViewById(R.id.rl_scan_qr_btn).performClick();
            Activity qr = next();
            qr.findViewById(R.id.qr_img).performClick();
            ShadowActivity shadow = shadowOf(qr);
            // The QR screen starts a scan for result; the test takes that request and drops the
            // start also recorded on the application, so that start is not taken for the following
            // screen, then answers with a SCAN_RESULT holding the licence's QR code built by the
            // server.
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
        // Waits for the app to start something, then consumes that intent.
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        // Entries are matched by class name in insertion order, so only the first built activity
        // of that class is reused.
        for (Map.Entry<Activity, ActivityController<?>> open : screens.entrySet()) {
            if (open.getKey().getClass().getName().equals(intent.getComponent().getClassName())) {
                open.getValue().newIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();
                return open.getKey();
            }
        }
        try {
            // setup() takes the activity through create, start and resume; idling afterwards lets
            // work posted during startup finish before the caller looks.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // An intent naming a class that cannot be loaded fails the test.
            throw new IllegalStateException(e);
        }
    }

    /** The drawer's entry, tapped after the toolbar's menu button opened the drawer. */
    private Activity drawer(Activity screen, String entry) {
        // toolbar_left_tv opens the drawer; the entry is then found in the base activity's drawer
        // list by its leading text.
        screen.findViewById(R.id.toolbar_left_tv).performClick();
        row(((MyNavigationBaseActivity) screen).recyclerView, entry).performClick();
        // The entry's screen is whatever the app starts next.
        return open();
    }

    private static RecyclerView list(View parent) {
        // Screens whose list sits behind a view_stub are searched inside it first; otherwise the
        // recyclerview is looked up directly.
        return parent.findViewById(R.id.view_stub) != null
                ? parent.findViewById(R.id.view_stub).findViewById(R.id.recyclerview)
                : parent.findViewById(R.id.recyclerview);
    }

    private static RecyclerView list(Activity screen) {
        return list(screen.getWindow().getDecorView());
    }

    /** The shown rows: each the texts of its views that have an id (labels have none). */
    private static List<String> rows(RecyclerView list) {
        // Two measure and layout passes at 480 by 6000 pixels, each followed by idling, let
        // changes posted during the first pass be laid out by the second; the tall height keeps
        // rows from being left off for lack of space.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 6000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        // Hidden rows are skipped, and each kept row is trimmed, so a row with no shown id'd text,
        // such as the one with the country add and delete buttons, comes out as "".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(texts(list.getChildAt(i)).trim());
            }
        }
        return rows;
    }

    private static String texts(View view) {
        // This check comes first, so a hidden group hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each id'd TextView adds its text plus one space, so "Home" and "66:77:88:99:aa:bb"
            // flatten to "Home 66:77:88:99:aa:bb " before trimming.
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

    /** The shown row whose texts start with the text, once the list (loaded in the background) shows it. */
    private static View row(RecyclerView list, String text) {
        // A one-slot array carries the match out of the lambda, whose captured locals must be
        // effectively final.
        View[] found = new View[1];
        until(() -> {
            // rows() is called for its layout passes, so the children reflect the latest data
            // before they are scanned.
            rows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String shown = texts(row).trim();
                // An empty text matches only a row that flattens to exactly ""; any other text
                // matches by prefix, so "India" finds the INDIA row and "androidGCM" the own
                // device row. The first match in child order wins.
                if (row.getVisibility() == View.VISIBLE && (shown.equals(text) || !text.isEmpty() && shown.startsWith(text))) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(RecyclerView list, String row, int view) {
        // Waits for the row, taps the view with the given id inside it, then runs what the tap
        // posted.
        row(list, row).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void untilRows(RecyclerView list, String... rows) {
        // Rows must match exactly, including order and count.
        until(() -> rows(list).equals(List.of(rows)));
    }

    /** Confirms the dialog (its accept button). */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.iv_accept).performClick();
        // Idling lets the request or screen start that the accept posts happen before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, confirmed. */
    private static String confirm() {
        // The latest dialog is whichever was shown last, so this must follow the action that opens
        // the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txt_sub_head)).getText().toString();
        confirm(dialog);
        return message;
    }

    /** Taps the dialog's date field and picks the date in the picker that opens. */
    private static void pickDate(Dialog dialog, int field, int year, int month, int day) {
        dialog.findViewById(field).performClick();
        // The tap must show a DatePickerDialog as the latest dialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so (2026, 11, 8) is 8 December 2026.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void untilToastText(String text) {
        until(() -> text.equals(toast()));
    }

    private static String alert() {
        // Reads android.R.id.message, the message view of a platform AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void managePolicyShowsEachSectionAndSwitchesAccount() {
        // Bob's licence is scanned first and alice's second; the account popup below lists them in
        // that order.
        Activity home = home("LIC-BOB-MAIL", "LIC-ALICE-MAIL");
        Activity policy = drawer(home, "Manage Policy");
        assertTrue(policy instanceof ManagePolicyActivity);
        RecyclerView list = list(policy);
        // All four sections start collapsed.
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);

        // Opening one section closes the one open before it, and tapping an open header closes it;
        // bob's lists are empty apart from his devices.
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, "", "No country added!", DEVICES, WIFI, DECISIONS);
        row(list, DEVICES).performClick();
        assertEquals(List.of(COUNTRY, DEVICES), rows(list).subList(0, 2));
        // The own device row starts with "androidGCM" and this device's id.
        assertTrue(rows(list).get(2).startsWith("androidGCM " + deviceId() + " "));
        row(list, WIFI).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, "No wifi device found!", DECISIONS);
        row(list, DECISIONS).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS, "No device decision found!");
        row(list, DECISIONS).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);

        // Wi-Fi is opened while still empty; a network is then added to bob's account on the
        // server, and it only appears after a swipe to refresh.
        row(list, WIFI).performClick();
        PolicyRoutes.Wifi wifi = new PolicyRoutes.Wifi();
        wifi.bssid = "66:77:88:99:aa:bb";
        wifi.ssid = "Home";
        wifi.activationTime = "2026-12-01 18:00";
        policies().data.accounts.get("bob/11").wifi.add(wifi);
        swipeDown(policy.findViewById(R.id.swipetorefresh));
        untilRows(list, COUNTRY, DEVICES, WIFI, "Home 66:77:88:99:aa:bb 2026-12-01 18:00", DECISIONS);

        // With two accounts activated the chooser button is visible; its popup holds its own
        // recyclerview.
        TextView users = policy.findViewById(R.id.toolbar_right_tv);
        assertEquals(View.VISIBLE, users.getVisibility());
        users.performClick();
        RecyclerView accounts = list(shadowOf(context).getLatestPopupWindow().getContentView());
        assertEquals(List.of("bob\n(example.com-Mail)", "alice\n(example.com-Mail)"), rows(accounts));
        // Choosing alice reloads the sections collapsed, and her country section holds the two
        // starting periods.
        row(accounts, "alice").performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, "", INDIA, FRANCE, DEVICES, WIFI, DECISIONS);
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS);
    }

    @Test
    public void deletesEachPolicyAfterConfirmationAndOwnDeviceWithItsAccount() {
        Activity policy = drawer(home("LIC-ALICE-MAIL"), "Manage Policy");
        RecyclerView list = list(policy);
        row(list, COUNTRY).performClick();
        untilRows(list, COUNTRY, "", INDIA, FRANCE, DEVICES, WIFI, DECISIONS);
        // Deleting with nothing checked only shows the please_select toast.
        click(list, "", R.id.img_delete_country);
        assertEquals(context.getString(R.string.please_select), toast());
        // Checking India and deleting asks for confirmation; the app then starts
        // ManagePolicyActivity again, and open() hands that intent to the screen already built, so
        // the same instance comes back.
        click(list, "India", R.id.chk_country);
        click(list, "", R.id.img_delete_country);
        assertEquals("Are you sure you want to delete?", confirm());
        assertEquals(policy, open());
        untilRows(list, COUNTRY, "", FRANCE, DEVICES, WIFI, DECISIONS);

        row(list, DEVICES).performClick();
        // The other device goes first; afterwards the devices section holds only the own device,
        // which gives five rows.
        click(list, "Android Other_phone_0000000002", R.id.img_delete);
        assertEquals("Do you want to delete device ID \"Other_phone_0000000002\"?", confirm());
        open();
        until(() -> rows(list).size() == 5 && rows(list).get(2).startsWith("androidGCM " + deviceId()));
        row(list, WIFI).performClick();
        // Each deletion is confirmed, and open() takes the screen restart that follows before the
        // list is checked.
        click(list, "Office", R.id.img_delete);
        confirm();
        open();
        untilRows(list, COUNTRY, DEVICES, WIFI, "No wifi device found!", DECISIONS);
        row(list, DECISIONS).performClick();
        // The decision row flattens to its IP, device id and result.
        click(list, "198.51.100.7 Other_phone_0000000002 Deny", R.id.img_delete);
        confirm();
        open();
        untilRows(list, COUNTRY, DEVICES, WIFI, DECISIONS, "No device decision found!");

        row(list, DEVICES).performClick();
        // Deleting the own device needs two confirmations, the second naming the account that goes
        // with it; the app then restarts at SplashActivity with no stored credentials, and the
        // server frees the licence.
        click(list, "androidGCM", R.id.img_delete);
        confirm();
        assertEquals("Deleting " + deviceId() + " will also remove account alice with domain example.com & application Mail",
                confirm());
        until(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DatabaseHandler.getInstance(context).getAllCred().size());
        assertNull(server.state.licence("LIC-ALICE-MAIL").usedBy);
    }

    /** The device's geocoder (Robolectric's own keeps its answers per Geocoder, and the app makes a new one). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            // Coordinates within one degree of 35.68, 139.69 give Japan and all others give
            // France; one address is returned whatever max is.
            address.setCountryName(Math.abs(latitude - 35.68) < 1 && Math.abs(longitude - 139.69) < 1 ? "Japan" : "France");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addsCountriesFoundBySearchOrLocationEachWithItsPeriod() {
        Activity policy = drawer(home("LIC-ALICE-MAIL"), "Manage Policy");
        RecyclerView list = list(policy);
        row(list, COUNTRY).performClick();
        // The add button sits in the country section's "" row and starts AddCountryActivity.
        click(list, "", R.id.img_country_add_btn);
        Activity add = open();
        assertTrue(add instanceof AddCountryActivity);
        RecyclerView countries = list(add);
        // At first, every country the server offers is listed, in the server's order.
        assertEquals(server.area(PolicyRoutes.class).data.countries, rows(countries));
        // Submitting with nothing checked only shows a toast.
        add.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals("Please select atleast one country", toast());
        // the filter's worker leaves the list that the rows are bound from to the main thread
        ReflectionHelpers.callInstanceMethod(Filter.class, ((Filterable) countries.getAdapter()).getFilter(),
                "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "ger"));
        // After performFiltering alone the item count is still the full list, so the rows narrow
        // only once typing publishes the result on the main thread.
        assertEquals(server.area(PolicyRoutes.class).data.countries.size(), countries.getAdapter().getItemCount());
        type(add, R.id.et_add_country, "ger");
        until(() -> rows(countries).equals(List.of("Germany")));
        click(countries, "Germany", R.id.chk_country);

        type(add, R.id.et_add_country, "");
        LocationManager locations = add.getSystemService(LocationManager.class);
        // img_getcountry asks for a location; the fix at 35.68, 139.69 is geocoded to Japan, which
        // fills the search field and narrows the list.
        add.findViewById(R.id.img_getcountry).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.68);
        here.setLongitude(139.69);
        shadowOf(locations).simulateLocation(here);
        until(() -> text(add, R.id.et_add_country).equals("Japan") && rows(countries).equals(List.of("Japan")));
        click(countries, "Japan", R.id.chk_country);
        // Submitting opens a dialog listing each checked country with an empty period.
        add.findViewById(R.id.rel_bottom_btn).performClick();

        Dialog picked = ShadowDialog.getLatestDialog();
        RecyclerView periods = picked.findViewById(R.id.recyclerview);
        assertEquals(List.of("Germany From: \nTo:", "Japan From: \nTo:"), rows(periods));
        // Submitting with Germany's period unset is refused. Confirming its period dialog
        // untouched then sets a period. After img_add the submit is refused with the same-interval
        // toast, and img_delete on Germany clears that before Japan's period is picked.
        picked.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals("Please submit time period of country Germany", toast());
        click(periods, "Germany", R.id.img_editcal);
        confirm(ShadowDialog.getLatestDialog());
        click(periods, "Germany", R.id.img_add);
        picked.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals("Same countries are not allowed at same interval.", toast());
        click(periods, "Germany", R.id.img_delete);
        click(periods, "Japan", R.id.img_editcal);
        Dialog period = ShadowDialog.getLatestDialog();
        // Dates are picked next year so they lie after today; months 0 and 1 give 10 January and
        // 20 February.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(period, R.id.txt_date_start, year, 0, 10);
        pickDate(period, R.id.txt_date_end, year, 1, 20);
        confirm(period);
        picked.findViewById(R.id.rel_bottom_btn).performClick();
        untilToastText("Record added successfully");

        // Adding restarts ManagePolicy into the same instance, with nine rows: header, button row,
        // India, France, Germany, Japan and the three other sections.
        assertEquals(policy, open());
        until(() -> rows(list).size() == 9);
        assertEquals(List.of(COUNTRY, "", INDIA, FRANCE), rows(list).subList(0, 4));
        // Germany's untouched period starts today; Japan's times are matched only by pattern
        // because only the dates were picked.
        assertTrue(rows(list).get(4).startsWith("Germany From " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(rows(list).get(5).matches("Japan From " + year + "-01-10 \\d\\d:\\d\\d To " + year + "-02-20 \\d\\d:\\d\\d"));
    }

    @Test
    public void addsACountryBesideHeldPeriodsThatOverlapEachOther() {
        // Alice's account gets an India period inside the India period it already holds, so its
        // held periods overlap; adding Germany must still succeed.
        PolicyRoutes.Country held = new PolicyRoutes.Country();
        held.ucmId = 3;
        held.country = "India";
        held.t1 = "2026-03-01 00:00";
        held.t2 = "2026-04-01 00:00";
        policies().data.accounts.get("alice/11").countries.add(held);
        Activity policy = drawer(home("LIC-ALICE-MAIL"), "Manage Policy");
        row(list(policy), COUNTRY).performClick();
        click(list(policy), "", R.id.img_country_add_btn);
        Activity add = open();
        click(list(add), "Germany", R.id.chk_country);
        add.findViewById(R.id.rel_bottom_btn).performClick();
        Dialog picked = ShadowDialog.getLatestDialog();
        click(picked.findViewById(R.id.recyclerview), "Germany", R.id.img_editcal);
        confirm(ShadowDialog.getLatestDialog());
        picked.findViewById(R.id.rel_bottom_btn).performClick();
        untilToastText("Record added successfully");
    }

    @Test
    public void editsThePeriodOfSelectedCountries() {
        Activity policy = drawer(home("LIC-ALICE-MAIL"), "Manage Policy");
        RecyclerView list = list(policy);
        row(list, COUNTRY).performClick();
        click(list, "India", R.id.chk_country);
        // img_edit_date in the country button row opens an edit dialog that lists only the checked
        // countries.
        click(list, "", R.id.img_edit_date);
        Dialog edit = ShadowDialog.getLatestDialog();
        RecyclerView periods = edit.findViewById(R.id.recyclerview);
        assertEquals(List.of("India From: 2026-01-01 00:00\nTo: 2026-12-31 23:59"), rows(periods));
        click(periods, "India", R.id.img_editcal);
        Dialog period = ShadowDialog.getLatestDialog();
        // A start of 15 January 2027 falls after the held end of 31 December 2026, so confirming
        // is refused.
        pickDate(period, R.id.txt_date_start, 2027, 0, 15);
        confirm(period);
        assertEquals("End date should be greater than start date.", toast());
        // Month 2 is March, so the end becomes 31 March 2027 and the period is accepted; the
        // picked dates keep the held times 00:00 and 23:59.
        pickDate(period, R.id.txt_date_end, 2027, 2, 31);
        confirm(period);
        assertEquals(List.of("India From: 2027-01-15 00:00\nTo: 2027-03-31 23:59"), rows(periods));
        edit.findViewById(R.id.rel_bottom_btn).performClick();

        // Submitting restarts ManagePolicy into the same instance, with India's new period in
        // place of the old one and France unchanged.
        assertEquals(policy, open());
        untilRows(list, COUNTRY, "", "India From 2027-01-15 00:00 To 2027-03-31 23:59", FRANCE, DEVICES, WIFI, DECISIONS);
    }

    /**
     * Builds a log for alice; the first ten characters of time, the date, become the formatted
     * date the list shows.
     */
    private static Logs log(String time, int result, String query) {
        Logs log = new Logs();
        log.setUsrName("alice");
        log.setAppName("Mail");
        log.setOrgName("Example Org");
        log.setOrgnlTime(time);
        log.setFormatedDT(time.substring(0, 10));
        log.setIpAdd("198.51.100.20");
        log.setUsrLoc("Lyon, France");
        log.setUsrQuery(query);
        log.setUsrResult(result);
        return log;
    }

    /**
     * Returns the resource id that the decision icon's drawable was created from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_decision)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logsShowNewestFirstAndByDateRange() {
        Activity home = home("LIC-ALICE-MAIL");
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        // The logs are inserted out of order with results 1, -1 and 0; the list shows them newest
        // first, so the icons read timer-off for -1, clear for 0 and check for 1.
        db.insertLogs(log("2026-12-01 09:30:00", 1, "Sign in to Mail"));
        db.insertLogs(log("2026-12-10 20:15:00", -1, "Sign in to VPN"));
        db.insertLogs(log("2026-12-05 14:00:00", 0, "Reset password"));
        Activity logs = drawer(home, "Logs");
        assertTrue(logs instanceof LogsActivity);
        RecyclerView list = logs.findViewById(R.id.rv_logs);
        String row = "alice Mail 198.51.100.20 ";
        assertEquals(List.of(row + "Sign in to VPN Lyon, France 2026-12-10", row + "Reset password Lyon, France 2026-12-05",
                row + "Sign in to Mail Lyon, France 2026-12-01"), rows(list));
        assertEquals(List.of(R.drawable.ic_timer_off_black_24dp, R.drawable.ic_clear, R.drawable.ic_check),
                List.of(icon(list.getChildAt(0)), icon(list.getChildAt(1)), icon(list.getChildAt(2))));

        logs.findViewById(R.id.txt_select_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // Month 11 is December; a start of 8 December after an end of 2 December is refused with
        // an alert.
        pickDate(range, R.id.txt_date_start, 2026, 11, 8);
        pickDate(range, R.id.txt_date_end, 2026, 11, 2);
        assertEquals("Start date should be less than End date.", alert());
        // A range of 4 to 6 December keeps only the 5 December log and closes the range dialog.
        pickDate(range, R.id.txt_date_start, 2026, 11, 4);
        pickDate(range, R.id.txt_date_end, 2026, 11, 6);
        assertEquals(List.of(row + "Reset password Lyon, France 2026-12-05"), rows(list));
        assertTrue(!range.isShowing());

        logs.findViewById(R.id.txt_select_date).performClick();
        range = ShadowDialog.getLatestDialog();
        // November holds no logs, so an alert reports no result and the list keeps its previous
        // filter.
        pickDate(range, R.id.txt_date_start, 2026, 10, 1);
        pickDate(range, R.id.txt_date_end, 2026, 10, 30);
        assertEquals("Sorry,no result found.", alert());
        assertEquals(List.of(row + "Reset password Lyon, France 2026-12-05"), rows(list));
    }

    /**
     * The policy data the running server holds, which the tests change directly.
     */
    private PolicyRoutes policies() {
        return server.area(PolicyRoutes.class);
    }
}
