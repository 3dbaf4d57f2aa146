/*
 * Schedules, fires and cancels a repeating inexact alarm that runs the IP update again through
 * IpLogicOnlyService each time it goes off. setAlarm and cancelAlarm both build an equal broadcast
 * PendingIntent, which is how cancelAlarm finds and clears the alarm that setAlarm registered.
 */
package com.velvaza.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.velvaza.utils.IpLogicOnlyService;

/**
 * Retries the IP update while the server can't be reached. IPlogic sets the alarm when an update
 * fails to connect; IpLogicOnlyService and IPlogic cancel it once the server has the address.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    private static SampleAlarmReceiver instance;
    String TAG = getClass().getSimpleName();

    public static SampleAlarmReceiver getInstance() {
        if (instance == null)
            instance = new SampleAlarmReceiver();
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "retrying ip update");
        // No state carries over between firings, because each firing builds a new
        // IpLogicOnlyService and starts a fresh update.
        new IpLogicOnlyService(context).ipMethod();
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes 15 minutes from now and later ones about every 15 minutes. The
        // alarm is inexact, so the system may batch it, and it wakes the device. Calling this
        // again replaces the earlier alarm, because the PendingIntent matches.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPendingIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well removes it from the system, so the next
        // getPendingIntent call creates a new one.
        pendingIntent.cancel();
    }

    private PendingIntent getPendingIntent(Context context) {
        // The intent has no action or extras and uses request code 0, so every call yields an
        // equal PendingIntent that both set and cancel can match.
        Intent intent = new Intent(context.getApplicationContext(), SampleAlarmReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flags);
    }
}
