/*
 * Tests Home with an account written straight into the device database and the server state, in
 * the shape activation leaves them. activated() makes a key pair, registers a server device
 * holding the private key, and binds the licence to that device. It then stores matching
 * Credentials that point at the server's host and port. totp() recomputes the expected codes on
 * its own, so the first test can check Home's code against the clock shifted by the NTP offset.
 * The other tests check that Home redraws once a second only while it lives, and that a launch
 * with a pending token update sends the token and clears the flag.
 */
package com.velvaza;

import static com.velvaza.ServerRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import authserver.AuthServer;
import authserver.State;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.LoginActivationScreen;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialogThankyou;
import com.velvaza.model.Credentials;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.PreferenceManager;
import com.velvaza.utils.encryption.KeyGeneration;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home's codes and daily check, and the token update at the start, with an account the stand-in activated. */
public class HomeTest extends WithServer {

    /** An account as activation left it: on the device with its key pair, and on the server with the private key. */
    private State.Licence activated(String key, String application) {
        // The licence object is edited by callers later, for example its reprovisioning date, so
        // it is returned.
        State.Licence licence = server.state.licence(key);
        // Index 0 becomes the account's public key and index 1 the server device's private key.
        String[] keys = new KeyGeneration().Keygen();
        AuthServer.Device device = new AuthServer.Device();
        device.deviceId = deviceId();
        device.privateKey = keys[1];
        // The starting token, so the token test can see it replaced.
        device.token = "token-0";
        server.devices.put(device.deviceId, device);
        // Binds the licence to this device id.
        licence.usedBy = device.deviceId;

        Credentials account = new Credentials();
        account.setLicenseKey(key);
        account.setLi(key);
        account.setUserxml(licence.username);
        account.setUsrName(licence.username);
        account.setAppId("" + licence.appId);
        account.setApplication(application);
        account.setOrganisation("Example Org");
        account.setDomainName("example.com");
        account.setSeed(licence.seed);
        // The licence counter is also what assertShowsCode passes to totp as the period in
        // seconds.
        account.setCounter(licence.counter);
        // Host and port make the app talk to the test server.
        account.setAppIp(server.host());
        account.setAppPort("" + server.port());
        account.setSecureFlag(0);
        account.setPublicKey(keys[0]);
        account.setDevice(device.deviceId);
        assertTrue(DatabaseHandler.getInstance(context).insertRecord(context, account));
        // With the licence agreement accepted, the launch goes on to Home.
        new PreferenceManager(context).setLicecenseAgreement(true);
        return licence;
    }

    /** RFC 6238: HMAC-SHA1 of the time step under the Base32 seed, dynamically truncated to 6 digits. */
    static String totp(String base32, long seconds, int period) throws Exception {
        // Each Base32 character carries 5 bits, so a 16-character seed gives 16*5/8 = 10 key
        // bytes.
        ByteBuffer key = ByteBuffer.allocate(base32.length() * 5 / 8);
        long bits = 0;
        int count = 0;
        for (char c : base32.toCharArray()) {
            // Only the lowest count bits are still pending; the byte cast drops everything above
            // them, so older bits overflowing the long do not matter.
            bits = (bits << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            count += 5;
            if (count >= 8) {
                key.put((byte) (bits >> (count - 8)));
                count -= 8;
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
        // The moving factor is the time step as an 8-byte big-endian number; for example 95
        // seconds with period 30 gives step 3.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / period).array());
        // The low nibble of the last of the 20 HMAC-SHA1 bytes picks an offset from 0 to 15. Four
        // bytes are read from there with the sign bit masked off.
        int at = hash[19] & 0xf;
        int value = ByteBuffer.wrap(hash, at, 4).getInt() & 0x7fffffff;
        // Keeps the last six digits, zero-padded: a value of 1234 becomes "001234".
        return String.format(Locale.ROOT, "%06d", value % 1000000);
    }

    /** A second on, the code shown is that of now, or of a moment ago. */
    private static void assertShowsCode(Activity home, State.Licence licence, long offset) throws Exception {
        // Waits past one second so that at least one redraw happens after any offset change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.tv_otp_code)).getText().toString();
        // The expected time is the wall clock moved back by the offset that was set.
        long now = System.currentTimeMillis() / 1000 - offset;
        // Also accepts the code from two seconds earlier, in case a step boundary falls between
        // the redraw and this check.
        assertTrue(shown, shown.equals(totp(licence.seed, now, licence.counter))
                || shown.equals(totp(licence.seed, now - 2, licence.counter)));
    }

    @Test
    public void homeShowsTimeBasedCodesThanksWarnsOfReprovisioningAndAddsAccounts() throws Exception {
        State.Licence licence = activated("LIC-ALICE-VPN", "VPN");
        // Three days ahead, which yields the "Only 3 days left" warning checked below.
        licence.reprovisioningDate = LocalDate.now().plusDays(3).toString();
        AuthPushUtil.setNTPOffset(context, 90);
        run.launch();
        Activity home = run.follow(1000);
        assertTrue(home instanceof HomeActivity);
        // The thank-you dialog is the first dialog shown on Home.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof CustomDialogThankyou);

        assertEquals("alice / VPN (Example Org)", firstRow(home));
        assertShowsCode(home, licence, 90);
        // The offset is changed while Home stays open, so the next redraw must already use the new
        // one.
        AuthPushUtil.setNTPOffset(context, 90 + 600);
        assertShowsCode(home, licence, 90 + 600);

        // The reprovisioning warning is an AlertDialog that comes after the thank-you dialog, so
        // it is awaited.
        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Only 3 days left for user alice with domain example.com and application VPN",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // The bottom button starts the activation screen to add another account.
        home.findViewById(R.id.rel_bottom_btn).performClick();
        assertTrue(next() instanceof LoginActivationScreen);
    }

    @Test
    public void homeRedrawsItsCodesOnceASecondUntilItIsGone() {
        ActivityController<HomeActivity> home = new HomeRun().start();
        // Two pause and resume cycles must still give exactly one redraw a second: 3 in 3 seconds,
        // with no doubled timers.
        home.pause().resume().pause().resume();
        assertEquals(3, HomeRun.redraws(home.get(), 3));
        home.pause().stop().destroy();
        // After destroy, no redraws happen at all.
        assertEquals(0, HomeRun.redraws(home.get(), 3));
    }

    @Test
    public void splashSendsTheNewTokenAndClearsTheUpdateFlag() {
        activated("LIC-ALICE-MAIL", "Mail");
        // Setting a new token raises the update flag, as the next line checks before launch.
        ServerRun.newFirebaseToken("token-2");
        assertTrue(AuthPushUtil.getInstance().istoUpdateFCMTOKEN(context));
        run.launch();
        // The launch clears the flag once the token is sent; the server device then holds
        // "token-2" instead of "token-0".
        until(() -> !AuthPushUtil.getInstance().istoUpdateFCMTOKEN(context));
        assertEquals("token-2", server.devices.get(deviceId()).token);
    }
}
