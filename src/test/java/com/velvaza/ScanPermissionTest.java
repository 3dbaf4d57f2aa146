/*
 * Checks the order of permission requests on the QR registration screen. Only READ_PHONE_STATE is
 * granted up front. The test walks from the splash screen through the licence screen and the QR
 * Code tab to RegisterActivityUsingQR. That screen first asks for POST_NOTIFICATIONS, and granting
 * it starts no scanner. Tapping the QR image asks for CAMERA, and only once that is granted does
 * the screen start QrCodeActivity. scanner() searches the queue of activities started for a
 * result.
 */
package com.velvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.velvaza.activity.QrCodeActivity;
import com.velvaza.activity.RegisterActivityUsingQR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The QR registration asks for the camera before it opens the scanner; allowing notifications opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class ScanPermissionTest {
    @Test
    public void scannerOpensOnlyOnceTheCameraIsAllowed() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        AppRun run = new AppRun(null);
        run.launch();
        // The first followed screen is the licence agreement; its bottom button accepts and leads
        // to the activation screen.
        run.follow(1000).findViewById(R.id.rel_bottom_btn).performClick();
        ((ViewPager) run.follow(0).findViewById(R.id.viewpager_login)).setCurrentItem(0);
        run.current.findViewById(R.id.rl_scan_qr_btn).performClick();
        Activity screen = run.follow(0);
        assertTrue(screen instanceof RegisterActivityUsingQR);
        RegisterActivityUsingQR qr = (RegisterActivityUsingQR) screen;
        // Reused as the answer to both permission requests.
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        ShadowActivity.PermissionsRequest notifications = shadowOf(qr).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, notifications.requestedPermissions);
        qr.onRequestPermissionsResult(notifications.requestCode, notifications.requestedPermissions, granted);
        assertNull(scanner(qr));

        qr.findViewById(R.id.qr_img).performClick();
        ShadowActivity.PermissionsRequest camera = shadowOf(qr).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, camera.requestedPermissions);
        assertNull(scanner(qr));
        // Grants the permission in the shadow too, so a later check of the permission state agrees
        // with the granted result passed next.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        qr.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, granted);
        // 222 is the request code under which the screen starts the scanner.
        assertEquals(222, scanner(qr).requestCode);
    }

    /** The scanner that the screen started for a result since the last look, if any (permission requests pass by). */
    private static ShadowActivity.IntentForResult scanner(Activity screen) {
        ShadowActivity.IntentForResult started;
        // Consumes each start on the way, including those without a component, so each call sees
        // only what was started since the previous one. It returns null once the queue is empty.
        while ((started = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && started.intent.getComponent().getClassName().equals(QrCodeActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }
}
