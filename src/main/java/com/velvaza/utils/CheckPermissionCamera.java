/*
 * Checks a set of runtime permissions and, when any is missing, requests all of them under one
 * request code, sometimes after a rationale dialog. checkPermission returns true only when every
 * permission is already granted. Otherwise it returns false at once, and the outcome arrives later
 * in the activity's onRequestPermissionsResult with that request code. Subclasses supply their own
 * permissions, code and rationale through the package-private constructor.
 */
package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvaza.R;

/**
 * Camera permission for the QR scanner. When it is missing it is requested with
 * MY_PERMISSIONS_REQUEST_CAMERA and the activity's onRequestPermissionsResult opens the scanner.
 */
public class CheckPermissionCamera {
    public final static int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    Activity activity;
    Context context;
    private final String[] permissions;
    private final int requestCode;
    private final String rationale;

    public CheckPermissionCamera(Context context, Activity activity) {
        this(context, activity, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA,
                "To scan the QR code.Please allow camera permission.");
    }

    /**
     * Package-private, so only classes in this package, such as subclasses, can choose a different
     * permission list, code or message.
     */
    CheckPermissionCamera(Context context, Activity activity, String[] permissions, int requestCode, String rationale) {
        this.context = context;
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationale = rationale;
    }

    public boolean checkPermission() {
        boolean granted = true;
        boolean showRationale = false;
        // Every permission is checked. The rationale flag becomes true if the system advises an
        // explanation for any one of them, which happens after the user has denied it without
        // choosing not to be asked again.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!granted) {

            // ask for permission
            if (showRationale) {

                // OK dismisses the dialog and then requests the permissions, while CANCEL only
                // dismisses it, so nothing is requested and no result callback follows.
                new AlertDialog.Builder(activity, R.style.Dialog_MyTheme)
                        .setCancelable(true)
                        .setTitle("Alert")
                        .setMessage(rationale)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callPermission();
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                        .create()
                        .show();

            } else {
                callPermission();
            }
            // False is also returned while the dialog or the system prompt is still showing, so
            // callers must wait for the result callback.
            return false;
        } else {
            // permission has been granted
            return true;
        }

    }

    private void callPermission() {
        // Requests the whole array, including any permission that is already granted.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
