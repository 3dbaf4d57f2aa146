package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import authserver.ActivationRoutes;
import authserver.PushRoutes;

import com.google.firebase.messaging.RemoteMessage;
import com.velvaza.activity.HomeActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.model.Logs;
import com.velvaza.services.MyFirebaseMessagingService;

import java.net.InetAddress;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** A device with alice's Mail account activated by QR code, and the parts that Firebase and the network play. */
public abstract class WithAccount extends WithServer {
    protected PushRoutes push;

    @Before
    public void grant() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        push = server.area(PushRoutes.class);
    }

    /**
     * From the app's start, on Wi-Fi "Office" (192.168.1.23): the QR code of alice's Mail licence scanned, to Home,
     * and the IP update that follows the activation received by the stand-in.
     */
    protected Activity home() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "192.168.1.23");
        activationScreen(0).findViewById(R.id.rl_scan_qr_btn).performClick();
        Activity qr = next();
        qr.findViewById(R.id.qr_img).performClick();
        Intent request = shadowOf(qr).getNextStartedActivityForResult().intent;
        shadowOf(context).getNextStartedActivity();
        shadowOf(qr).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", ActivationRoutes.qrCode(server, server.state.licence("LIC-ALICE-MAIL"))));
        Activity home = next();
        assertTrue(home instanceof HomeActivity);
        firstRow(home);
        until(() -> push.ips(deviceId()).size() == 1);
        return home;
    }

    /** Plays Firebase: hands the service a message with one data entry. */
    protected void receive(String key, String json) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData(key, json).build());
    }

    protected PushRoutes.Pending pushed(String ip, String extraSecurity) {
        PushRoutes.Pending request = push.signIn("LIC-ALICE-MAIL", ip, extraSecurity);
        receive("message", push.push(request));
        return request;
    }

    protected Notification notification() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** Opens the screen that a tap on the notification (or its action) opens. */
    protected Activity tap(PendingIntent intent) {
        Intent[] intents = shadowOf(intent).getSavedIntents();
        return run.open(intents[intents.length - 1]);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected Logs log(String key) {
        for (Logs log : DatabaseHandler.getInstance(context).getLogsList("", "", "all")) {
            if (key.equals(log.getRankey())) {
                return log;
            }
        }
        return null;
    }

    /** Taps the view (the toasts shown before are forgotten). */
    protected static void tapView(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
    }

    /** Answers the app's confirmation dialog with OK. */
    protected static void confirm() {
        ((CustomDialog) ShadowDialog.getLatestDialog()).getmIvOk().performClick();
    }

    protected void untilToast(String text) {
        until(() -> text.equals(toast()));
    }

    /** The active network: Wi-Fi with the given address (and SSID "Office"), mobile data, or none (null type). */
    protected void network(Integer type, String wifiAddress) throws Exception {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        if (wifiAddress != null) {
            android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(wifiAddress));
            shadowOf(info).setSSID("Office");
            shadowOf(info).setBSSID("02:00:00:00:00:01");
            shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
        }
    }
}
