/*
 * Drives the app through connectivity broadcasts and checks which IP the push routes record for
 * this device. networkChanges sets the simulated network, broadcasts CONNECTIVITY_ACTION and
 * drains the main looper so receivers run before the test goes on. The test first drops and
 * regains the network while the server is up. It then stops the server so the report cannot get
 * through, and restarts a server on the same port before firing the retry alarm.
 */
package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import authserver.PushRoutes;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** A change of network while a screen is open sends the new IP; an unreachable server is retried by the alarm. */
public class NetworkChangeTest extends WithAccount {
    /**
     * Idling the main looper after the broadcast runs the app's receiver before the caller
     * continues.
     */
    private void networkChanges(Integer type, String wifiAddress) throws Exception {
        network(type, wifiAddress);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the IP of the newest update; an empty list would make get(-1) throw.
     */
    private static String lastIp(List<JsonObject> updates) {
        return updates.get(updates.size() - 1).get("ip").getAsString();
    }

    @Test
    public void newNetworkSendsItsIpAndAnUnreachableServerIsRetriedByTheAlarm() throws Exception {
        home();
        networkChanges(null, null);
        push.publicAddress = "198.51.100.51";
        networkChanges(ConnectivityManager.TYPE_WIFI, "192.168.1.23");
        // Waits for a second recorded IP for this device, then checks that the newest one carries
        // the public address set just before the Wi-Fi change.
        until(() -> push.ips(deviceId()).size() == 2);
        assertEquals("198.51.100.51", lastIp(push.ips(deviceId())));

        // The port is kept so the restarted server listens where the app still sends.
        int port = server.port();
        server.stop();
        networkChanges(null, null);
        networkChanges(ConnectivityManager.TYPE_WIFI, "192.168.1.24");
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // With the server down the report fails, so the test waits for an alarm to be scheduled as
        // the retry.
        until(() -> alarms.peekNextScheduledAlarm() != null);

        try (ServerRun again = ServerRun.start(port)) {
            // The new server starts empty, so it gets the old server's devices and the licence
            // bound to this device before the alarm fires; a different public address tells its
            // update apart from the first server's.
            again.server.devices.putAll(server.devices);
            again.server.state.licence("LIC-ALICE-MAIL").usedBy = deviceId();
            PushRoutes back = again.server.area(PushRoutes.class);
            back.publicAddress = "198.51.100.52";
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            until(() -> back.ips(deviceId()).size() == 1);
            assertEquals("198.51.100.52", lastIp(back.ips(deviceId())));
            // Once the retry succeeds, no alarm stays scheduled.
            until(() -> alarms.peekNextScheduledAlarm() == null);
        }
    }
}
