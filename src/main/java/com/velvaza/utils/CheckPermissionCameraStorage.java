package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvaza.R;

/**
 * Camera and image storage permissions for reading a QR code from the gallery. When one is
 * missing they are requested with MY_PERMISSIONS_REQUEST_CAMERA_STORAGE and the activity's
 * onRequestPermissionsResult opens the gallery.
 */
public class CheckPermissionCameraStorage {
    public final static int MY_PERMISSIONS_REQUEST_CAMERA_STORAGE = 102;
    Activity activity;
    Context context;

    public CheckPermissionCameraStorage(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public boolean checkPermission() {
        final String storagePermission = getStoragePermission();
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                storagePermission) != PackageManager.PERMISSION_GRANTED) {

            // ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.CAMERA)
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, storagePermission)) {

                new AlertDialog.Builder(activity, R.style.Dialog_MyTheme)
                        .setCancelable(true)
                        .setTitle("Alert")
                        .setMessage("To read the QR code from your gallery.Please allow these permission.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callPermission(storagePermission);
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
                callPermission(storagePermission);
            }
            return false;
        } else {
            // permission has been granted
            return true;
        }

    }

    /**
     * Android 13 and later grant images through READ_MEDIA_IMAGES instead of
     * READ_EXTERNAL_STORAGE.
     */
    private String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void callPermission(String storagePermission) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                storagePermission
        }, MY_PERMISSIONS_REQUEST_CAMERA_STORAGE);
    }
}
