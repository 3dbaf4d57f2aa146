package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Camera and image storage permissions for reading a QR code from the gallery. When one is
 * missing they are requested with MY_PERMISSIONS_REQUEST_CAMERA_STORAGE and the activity's
 * onRequestPermissionsResult opens the gallery.
 */
public class CheckPermissionCameraStorage extends CheckPermissionCamera {
    public final static int MY_PERMISSIONS_REQUEST_CAMERA_STORAGE = 102;

    public CheckPermissionCameraStorage(Context context, Activity activity) {
        super(context, activity, new String[]{Manifest.permission.CAMERA, getStoragePermission()},
                MY_PERMISSIONS_REQUEST_CAMERA_STORAGE,
                "To read the QR code from your gallery.Please allow these permission.");
    }

    /**
     * Android 13 and later grant images through READ_MEDIA_IMAGES instead of
     * READ_EXTERNAL_STORAGE.
     */
    private static String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
