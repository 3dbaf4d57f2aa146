package com.velvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvaza.app.MyApplication;

/**
 * Incoming SMS are handed to MyApplication.receiveSMS, which ignores them on purpose.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.getInstance().receiveSMS(context, intent);
    }
}
