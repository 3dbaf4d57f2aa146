/*
 * Tests the alert a sign-in push raises when its extra-security flag is "true". Each case pushes a
 * request, opens its notification into ExtraSecurityActivity and taps a control. It then confirms
 * the dialog, waits for the toast and reads what the push side recorded under that request's key.
 * The first test runs accept, deny, an expired request, trusting the network and a message without
 * a city. The second moves the connection to mobile data and checks that pushes and taps only
 * answer with toasts.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.net.ConnectivityManager;

import authserver.PushRoutes.Pending;

import com.google.gson.JsonObject;
import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.dialog.CustomDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Insecure-network alerts (extraSecurity "true"): ExtraSecurityActivity's accept, deny and trust of the network. */
public class ExtraSecurityTest extends WithAccount {
    /**
     * Opens the notification's content intent and checks that the screen shows this request's IP,
     * so each step acts on the request just pushed.
     */
    private Activity alert(Pending request) {
        Activity screen = tap(notification().contentIntent);
        assertTrue(screen instanceof ExtraSecurityActivity);
        assertEquals(request.ip, text(screen, R.id.txt_device_ip));
        return screen;
    }

    @Test
    public void onWifiTheAlertIsAcceptedDeniedOrItsNetworkTrusted() throws Exception {
        home();
        Pending accepted = pushed("198.51.100.31", "true");
        tapView(alert(accepted), R.id.rel_accept_btn);
        confirm();
        untilToast(context.getString(R.string.updatedec_success));
        // Decisions are stored per request key, so each case checks only its own request.
        assertEquals("accept", push.decisions.get(accepted.key));

        Pending denied = pushed("198.51.100.32", "true");
        tapView(alert(denied), R.id.rel_deny_btn);
        confirm();
        untilToast(context.getString(R.string.updatedec_success));
        assertEquals("deny", push.decisions.get(denied.key));

        Pending late = pushed("198.51.100.33", "true");
        // The request is expired before the tap, so the app gets the timeout toast and no decision
        // is recorded for its key.
        push.expire(late);
        tapView(alert(late), R.id.rel_accept_btn);
        confirm();
        untilToast(context.getString(R.string.req_timeout));
        assertNull(push.decisions.get(late.key));

        Pending trusted = pushed("198.51.100.34", "true");
        // The trust checkbox sends nothing yet; it first opens a CustomDialog naming the network.
        tapView(alert(trusted), R.id.checkbox);
        assertEquals("Do you want to trust Office as your trusted network?",
                ((CustomDialog) ShadowDialog.getLatestDialog()).getmTvMsg().getText().toString());
        confirm();
        untilToast(context.getString(R.string.updatedec_success));
        List<JsonObject> ips = push.ips(deviceId());
        // Takes the last entry of the device's IP list as the trust just added, so this check
        // depends on new entries being appended.
        JsonObject trust = ips.get(ips.size() - 1);
        assertEquals("198.51.100.34", trust.get("ip").getAsString());
        assertEquals(1, trust.get("ipType").getAsInt());
        assertEquals(0, trust.get("bssidFlag").getAsInt());
        assertEquals("11", trust.get("appId").getAsString());

        // The message is built by hand so that its city can be removed before delivery; the screen
        // must still show the country.
        Pending noCity = push.signIn("LIC-ALICE-MAIL", "198.51.100.37", "true");
        JsonObject message = noCity.message(server.state);
        message.remove("city");
        receive("message", message.toString());
        assertEquals("France", text(alert(noCity), R.id.txt_country));
    }

    @Test
    public void offWifiThePushGivesItsToastAndTheScreenSaysSo() throws Exception {
        home();
        // Opened while still on wifi, so this screen is already up when the connection changes.
        Activity screen = alert(pushed("198.51.100.35", "true"));
        Notification shown = notification();

        network(ConnectivityManager.TYPE_MOBILE, null);
        pushed("198.51.100.36", "true");
        untilToast("You are moved to a secure location");
        // The off-wifi push posts no new notification; the earlier one is still the one returned.
        assertSame(shown, notification());
        // Accept and trust on the already open screen both refuse with the same toast.
        tapView(screen, R.id.rel_accept_btn);
        assertEquals("You are already in secure location", toast());
        tapView(screen, R.id.checkbox);
        assertEquals("You are already in secure location", toast());
    }
}
