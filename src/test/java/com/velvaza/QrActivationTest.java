package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import authserver.ActivationRoutes;
import authserver.State;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvaza.activity.GenricActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.database.DatabaseHandler;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Activation by QR code (QR Code tab, RegisterActivityUsingQR) and by activation key (GenricActivity). */
public class QrActivationTest extends WithServer {
    /**
     * Path of the PNG written by the gallery test. It is static because Robolectric, not the test,
     * creates the Gallery provider that reads it in query().
     */
    private static String picked;

    @Before
    public void grant() {
        // READ_MEDIA_IMAGES is granted here for the gallery pick, on top of the permissions the
        // scan path needs.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** The QR Code tab's button opens the QR registration. */
    private Activity qrScreen() {
        // Index 0 is the QR Code tab.
        activationScreen(0).findViewById(R.id.rl_scan_qr_btn).performClick();
        Activity screen = next();
        assertTrue(screen instanceof RegisterActivityUsingQR);
        return screen;
    }

    /** Taps the view, and answers the screen it opens for a result with the data. */
    private static void pick(Activity screen, int view, Intent data) {
        screen.findViewById(view).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The click started a screen for a result; its intent is kept so the answer can be matched
        // to it.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The same start also sits in the application's queue of started activities. It is taken
        // off there so it doesn't remain queued.
        shadowOf(screen.getApplication()).getNextStartedActivity();
        shadow.receiveResult(request, Activity.RESULT_OK, data);
    }

    private static void scan(Activity screen, String contents) {
        // The decoded text travels in the "SCAN_RESULT" extra, the way the scanner returns it.
        pick(screen, R.id.qr_img, new Intent().putExtra("SCAN_RESULT", contents));
    }

    private State.Licence licence(String key) {
        return server.state.licence(key);
    }

    private void assertHomeWith(String row, String licence) {
        Activity home = next();
        assertTrue(home instanceof HomeActivity);
        assertEquals(row, firstRow(home));
        // A null licence means an account stored without the server, as for otpauth URIs, so there
        // is no server record to check.
        if (licence != null) {
            assertEquals(deviceId(), licence(licence).usedBy);
        }
    }

    @Test
    public void scannedXmlQrCodeActivates() {
        // qrCode builds the XML form of the licence's code. genericQrCode, at the next test,
        // builds a code that carries the server URL instead.
        scan(qrScreen(), ActivationRoutes.qrCode(server, licence("LIC-BOB-MAIL")));
        assertHomeWith("bob / Mail (Example Org)", "LIC-BOB-MAIL");
    }

    @Test
    public void scannedGenericQrCodeActivatesThroughTheServerUrlItHolds() {
        scan(qrScreen(), ActivationRoutes.genericQrCode(server, licence("LIC-ALICE-VPN")));
        assertHomeWith("alice / VPN (Example Org)", "LIC-ALICE-VPN");
    }

    @Test
    public void scannedOtpauthUriStoresTheAccountOnceWithoutServer() {
        Activity screen = qrScreen();
        // An otpauth URI carries its own secret and issuer, so it is stored locally. Scanning it a
        // second time is refused with qrcode_not_authorised and still leaves exactly one
        // credential.
        String uri = "otpauth://totp/dave@example.net?secret=JBFHX9CSUMMI2IFV&issuer=Example";
        scan(screen, uri);
        assertHomeWith("dave@example.net / Example", null);
        scan(screen, uri);
        untilToast(R.string.qrcode_not_authorised);
        assertEquals(1, DatabaseHandler.getInstance(context).getAllCred().size());
    }

    @Test
    public void otpauthUriWithoutSecretIsAnInvalidQrCode() {
        // Without a secret parameter the URI is rejected as invalid, and nothing is stored.
        scan(qrScreen(), "otpauth://totp/eve@example.net?issuer=Example");
        untilToast(R.string.invalid_qrcode);
        assertEquals(0, DatabaseHandler.getInstance(context).getAllCred().size());
    }

    /** The gallery's content provider: the picked image's file. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes whatever columns the app asks for, so the path is found under the
            // column name it reads.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {picked});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodePngPickedFromTheGalleryActivates() throws Exception {
        // Encodes the generic code into a 400x400 module matrix. The loop paints set modules black
        // and the rest white, so the PNG holds a decodable QR image. NATIVE graphics mode gives
        // bitmaps real pixels to decode.
        BitMatrix matrix = new QRCodeWriter().encode(ActivationRoutes.genericQrCode(server, licence("LIC-BOB-MAIL")),
                BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File png = File.createTempFile("gallery", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        picked = png.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        pick(qrScreen(), R.id.rel_uploadfromgallery,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertHomeWith("bob / Mail (Example Org)", "LIC-BOB-MAIL");
    }

    @Test
    public void usedOrUnknownLicenceGivesTheAppsMessage() {
        Activity screen = qrScreen();
        scan(screen, ActivationRoutes.qrCode(server, licence("LIC-CAROL-MAIL")));
        untilToast(R.string.license_already_assigned);

        // A licence absent from the server state, with only an activation key set, makes the
        // server-side activation fail. After both failures no credential is stored.
        State.Licence unknown = new State.Licence();
        unknown.activationKey = "999999";
        scan(screen, ActivationRoutes.genericQrCode(server, unknown));
        untilToast(R.string.failed_activation);
        assertEquals(0, DatabaseHandler.getInstance(context).getAllCred().size());
    }

    @Test
    public void activationKeyAndServerUrlActivate() {
        // The bottom button of the QR screen opens manual activation by key and server URL.
        qrScreen().findViewById(R.id.rel_bottom_btn).performClick();
        Activity generic = next();
        assertTrue(generic instanceof GenricActivity);
        type(generic, R.id.pinView, "730216");
        type(generic, R.id.et_server_url, server.url());
        generic.findViewById(R.id.rel_bottom_btn).performClick();
        assertHomeWith("alice / VPN (Example Org)", "LIC-ALICE-VPN");
    }

    @Test
    public void emptyActivationKeyOrServerUrlGivesItsToast() {
        qrScreen().findViewById(R.id.rel_bottom_btn).performClick();
        Activity generic = next();
        type(generic, R.id.et_server_url, server.url());
        generic.findViewById(R.id.rel_bottom_btn).performClick();
        // Toasts are checked immediately: the empty-field checks run before any request, first for
        // the key and then for the server URL.
        assertEquals(context.getString(R.string.activationkey_empty), toast());

        type(generic, R.id.pinView, "730216");
        type(generic, R.id.et_server_url, "");
        generic.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals(context.getString(R.string.server_ip_empty), toast());
    }
}
