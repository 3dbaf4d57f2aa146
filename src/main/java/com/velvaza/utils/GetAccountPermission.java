/*
 * Checks GET_ACCOUNTS and WRITE_SYNC_SETTINGS together and requests both whenever either one is
 * missing. checkPermission returns true only when both are granted. Otherwise it shows a rationale
 * dialog whose OK button makes the request, or it requests directly, and in both cases it returns
 * false. The user's answer arrives later in the activity's onRequestPermissionsResult under code
 * 104, so the caller must handle it there and check again.
 */
package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvaza.R;

public class GetAccountPermission {
    /**
     * Request code that the activity's onRequestPermissionsResult receives for this two-permission
     * request.
     */
    public final static int MY_PERMISSIONS_GETACCOUNT = 104;
    Activity activity;

    public GetAccountPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false whenever a request or a dialog was started, not when permission was refused,
     * so false means the caller must wait for the result callback.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_SYNC_SETTINGS) != PackageManager.PERMISSION_GRANTED){

            // ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,Manifest.permission.GET_ACCOUNTS)
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,Manifest.permission.WRITE_SYNC_SETTINGS)) {

                // The rationale dialog appears if the system says a rationale is due for either
                // permission. Cancel only closes the dialog, so nothing is requested and the
                // caller still got false.
                new AlertDialog.Builder(activity, R.style.Dialog_MyTheme)
                        .setCancelable(true)
                        .setTitle("Alert")
                        .setMessage("To set your account preference.Please allow these permission.")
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
            // This false is returned before the user answers; the dialog and the request are both
            // asynchronous.
            return false;
        } else {
            // permission has been granted
            return true;
        }

    }

    /**
     * Both permissions go in one request, so the result arrays list them in this order.
     */
    private void callPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_SYNC_SETTINGS
        }, MY_PERMISSIONS_GETACCOUNT);
    }


}
