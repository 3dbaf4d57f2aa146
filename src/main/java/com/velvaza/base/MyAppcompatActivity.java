/*
 * Shared base for the app's activities. On creation it loads all stored credentials and runs
 * device-integrity checks. If those pass, it looks for a newer store version at most once a day.
 * When checks are enabled in MyConstants and the device is rooted, has USB debugging on, looks
 * like an emulator or fails the security-provider check, it shows a toast for the first failing
 * reason and finishes. While resumed, the activity registers MyApplication's network broadcast
 * receiver, and it unregisters the receiver on pause.
 */
package com.velvaza.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.R;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.model.Credentials;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.CheckSecurityProvider;
import com.velvaza.utils.CheckVersionAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * Base class for the app's activities
 */
public abstract class MyAppcompatActivity extends AppCompatActivity {
    /**
     * getClass returns the runtime subclass, so each activity logs under its own name.
     */
    public String TAG = this.getClass().getSimpleName();
    public Context context;
    public Activity activity;
    public AuthPushUtil authPushUtil;
    /**
     * All credentials from DatabaseHandler, loaded once in onCreate and open to subclasses.
     */
    public ArrayList<Credentials> credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        credentials = DatabaseHandler.getInstance(this).getAllCred();
        authPushUtil = AuthPushUtil.getInstance();

        PreferenceManager preferenceManager = new PreferenceManager(this);
        // With no credentials stored, the thank-you message flag is reset to false.
        if (credentials.size() == 0) {
            preferenceManager.setThankyouMessage(false);
        }

        //Checking for device security
        if (MyConstants.isdeviceCheckup && (isRooted() || checkUsbDebugging() || checkRunningonEmulator() || !isSecurityUpdated())) {
            // The checks run again here to choose the message, so isRooted may start the which
            // process a second time. Only the first failing check is reported.
            if (isRooted()) {
                MyApplication.getInstance().showToast(context, getString(R.string.deviceisrooted));
            } else if (checkUsbDebugging()) {
                MyApplication.getInstance().showToast(context, getString(R.string.checkusbdeugging));
            } else if (checkRunningonEmulator()) {
                MyApplication.getInstance().showToast(context, getString(R.string.checkandroidemulator));
            } else if (!isSecurityUpdated()) {
                MyApplication.getInstance().showToast(context, getString(R.string.securitynotupdated));
            }
            // After this, super.onCreate returns normally, so the subclass's onCreate still runs
            // the rest of its body while the activity is finishing.
            finish();
        } else{
            checkLatestVersion();
        }
    }

    private boolean checkLatestVersion() {
        // The splash screen never runs the version check. The method returns false on every path.
        if ((activity instanceof SplashActivity)) {
            return false;
        }
        // The day string in ddMMyy form is both the preference key and its stored value. An empty
        // stored value means no answer has arrived yet for that day.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyy",
                Locale.getDefault());
        Date date = new Date();
        final String todaysdate = formatter.format(date);
        String shareddate = MyApplication.getInstance().getSharedPrefString(todaysdate, context);
        if (shareddate.isEmpty()) {
            new CheckVersionAsync(context, new OnMessageRecieveCallBack() {
                @Override
                public void onMessageRecieve(String playStoreVersion) {
                    // The day is marked as soon as any answer arrives, even a null or empty one,
                    // so the check does not run again until the date string changes.
                    MyApplication.getInstance().saveSharedPrefString(todaysdate, todaysdate, context);
                    try {
                        String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        // Both version names are compared part by part as numbers. For example,
                        // "2.9" against "2.10" or "2.6" against "2.6.1" shows the dialog.
                        if (playStoreVersion != null && !playStoreVersion.isEmpty() && compareVersions(currentVersion, playStoreVersion) < 0) {
                            showUpdateVersionDialog();
                        }
                        Log.d("update", "Current version " + currentVersion + "playstore version " + playStoreVersion);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                private void showUpdateVersionDialog() {
                    // The title and message given here are replaced right after show() by the
                    // texts set below.
                    final CustomDialog dialog = new CustomDialog(context, "Alert", "Update Required", 2);
                    dialog.show();
                    dialog.getmTvTitle().setText("Update Required!");
                    dialog.getmTvMsg().setText("Update it now?");
                    dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }).execute();
        }
        return false;
    }

    /**
     * Compares two version names made of numbers joined by dots, part by part; a missing part
     * counts as 0. Negative when the first is the older.
     */
    public static int compareVersions(String first, String second) {
        // split takes a regex, so the dot is escaped. For example, "3.0.2" against "3.0" gives
        // parts [3,0,2] and [3,0]; at index 2 it compares 2 with 0 and returns a positive value. A
        // part that is not a plain integer, such as "1-beta", makes Integer.parseInt throw
        // NumberFormatException.
        String[] a = first.split("\\."), b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Any one of three signs counts as rooted: test-keys build tags, the Superuser APK file, or a
     * which command that finds su.
     */
    public static boolean isRooted() {
        //Rooted builds often show test-keys in tags
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        //This is related to the Superuser APK
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
        }

        //check if which finds the su command
        return canExecuteCommand("/system/xbin/which", "su");
    }

    private boolean checkUsbDebugging() {
        // ADB_ENABLED is read with a default of 0, so a missing setting counts as debugging off.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    //check command on the runtime
    private static boolean canExecuteCommand(String... command) {
        boolean executedSuccesfully;
        try {
            // True only when the command exits with 0, as which does when it finds the name.
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks until the process exits. Any exception, such as a missing which
            // binary, yields false.
            executedSuccesfully = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    private static boolean checkRunningonEmulator() {
        // Only a manufacturer equal to "unknown", ignoring case, counts as an emulator.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("unknown")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSecurityUpdated() {
        // Delegates to CheckSecurityProvider. A false result makes onCreate treat the device as
        // failing.
        return new CheckSecurityProvider(context).checkMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each registration here is paired with unregisterReceiver in onPause. A failure is
            // only logged.
            registerReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver(), MyApplication.getInstance().getIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as after a failed registration in onResume. That exception is caught and
            // logged.
            unregisterReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
