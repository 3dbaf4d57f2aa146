/*
 * Keeps a context and an activity for an SMS permission check, but checkPermission returns true
 * without asking the system and callPermission has an empty body.
 */
package com.velvaza.utils;

import android.app.Activity;
import android.content.Context;

public class CheckPermissionSms {

    public final static int MY_PERMISSIONS_REQUEST_SMS = 103;
    Activity activity;
    Context context;

    public CheckPermissionSms(Context context,
                              Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public boolean checkPermission()

    {
        return true ;
        }

    private void callPermission() {
    }
}
