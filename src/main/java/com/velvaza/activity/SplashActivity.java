/*
 * Runs the launch screen: hides the status bar, makes sure a push token is saved or sent to the
 * server, and after a delay routes to the home, licence or registration screen, then finishes
 * itself. The route depends on the licence flag in PreferenceManager and on whether
 * DatabaseHandler holds any credentials. Static helpers test the device for signs of root through
 * build tags, a known file and `which su`.
 */
package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;
import com.velvaza.utils.Utils;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends MyAppcompatActivity {

    /**
     * Delay in milliseconds before routing.
     */
    private static int TIME_OUT = 500;
    /**
     * Assigned in onCreate before bundleLogic, which uses it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar on this screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        context = this;

        bundleLogic();
    }

    /**
     * True only when the ADB setting reads 1; a missing setting defaults to 0 and counts as off.
     */
    private boolean checkUsbDebugging() {
        return 1 == Settings.Secure.getInt(
                context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
    }


    /**
     * Returns on the first hit, in order: a "test-keys" build tag, the file, then `which su` from
     * two fixed paths and finally the `which` found on the process PATH.
     */
    public static boolean isRooted() {

        // get from build info
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }

        // ask which for su
        return canExecuteCommand("/system/xbin/which", "su")
                || canExecuteCommand("/system/bin/which", "su")
                || canExecuteCommand("which", "su");
    }

    // executes a command on the system; true when it exits with 0
    private static boolean canExecuteCommand(String... command) {
        boolean executedSuccesfully;
        try {
            // The array goes to exec as program plus arguments, so no shell parses it; waitFor
            // blocks until exit, and a failure to start or an interruption gives false.
            Process process = Runtime.getRuntime().exec(command);
            executedSuccesfully = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bundleLogic();

    }

    private void bundleLogic() {

        // An empty register ID means no push token is saved yet, so one is requested; otherwise
        // the server copy is updated, but only when a credential exists. Each call, including from
        // onNewIntent, schedules another delayed route.
        if ((AuthPushUtil.getInstance().getRegisterID(context)).isEmpty()) {
            Utils.VelvaZaLogFile("fcm token empty from SplashActivity");
            AuthPushUtil.getInstance().saveFCMTOKEN(context);
        } else {
            ArrayList<Credentials> credentials = new DatabaseHandler(context).getAllCred();
            if (credentials.size() > 0)
                updateServerPushToken();
        }

        final PreferenceManager pref = new PreferenceManager(this);

        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {

                // Credentials are read again when the delay ends rather than reusing the earlier
                // list.
                final ArrayList<Credentials> credentials = new DatabaseHandler(context).getAllCred();
                // The branches cover every case: licence done with credentials goes home, licence
                // missing with no credentials goes to the licence screen, and the two mixed cases
                // go to registration. NEW_TASK|CLEAR_TASK drops this splash and older activities
                // from the task.
                if (pref.isLicenceAgreementDone() == true && credentials.size() > 0) {
                    MyApplication.getInstance().intentTransaction(context,
                            HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (pref.isLicenceAgreementDone() == false && credentials.size() > 0) {
                    showRegistrtionLogic();
                } else if (pref.isLicenceAgreementDone() == false) {
                    MyApplication.getInstance().intentTransaction(context,
                            LicenceAgreementActivty.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (pref.isLicenceAgreementDone() == true) {
                    showRegistrtionLogic();
                }

                    // Runs on every path after the next screen is started.
                    finish();
                }

                private void showRegistrtionLogic() {
                    // isGeneric false opens the activation login screen; true opens QR
                    // registration.
                    if (!MyConstants.isGeneric) {
                        MyApplication.getInstance().intentTransaction(context,
                                LoginActivationScreen.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        MyApplication.getInstance().intentTransaction(context,
                                RegisterActivityUsingQR.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                }
            }, TIME_OUT);
    }

    private void updateServerPushToken() {

        try {
            AuthPushUtil pushUtil = AuthPushUtil.getInstance();
            // Returns at once unless AuthPushUtil reports that the server copy of the token needs
            // updating.
            if (!pushUtil.istoUpdateFCMTOKEN(context)) {
                return;
            }

            Credentials credentials = MyApplication.getInstance().getCurrentCredentials(context);
            String uri = "";
            // Only a secure flag of exactly 1 selects https.
            if (credentials.getSecureFlag() == 1) {
                uri = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort()
                        + MyConstants.UPDATE_DEVICE_TOKEN;
            } else {
                uri = "http://" + credentials.getAppIp() + ":" + credentials.getAppPort()
                        + MyConstants.UPDATE_DEVICE_TOKEN;
            }
            // A fresh 16-character secret per request: RSA encryption with the credential's public
            // key turns it into the challenge, and a key derived from it by CryptLib.SHA256
            // encrypts the register ID as the payload, so only a holder of the matching private
            // key can recover the secret.
            String randomPass = LckRandom.createLckPass(16, null);

            // encrypt the random pass with the server's public key
            KeyGeneration keyGeneration = new KeyGeneration();
            byte[] response = keyGeneration.RSAEncrypt(randomPass, credentials.getPublicKey());

            // NO_WRAP keeps the Base64 on one line so it fits a single field.
            String challengeResponse = Base64.encodeToString(response, Base64.NO_WRAP);
            CryptLib cryptLib = new CryptLib();
            String key = CryptLib.SHA256(randomPass, 32);
            String payload = cryptLib.encrypt(pushUtil.getRegisterID(context), key);

            JSONObject json = new JSONObject();
            json.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            json.put("challengeResponse", challengeResponse);
            json.put("payload", payload);

            // The fields travel in the URL through getPostDataString; the request body is an empty
            // JSON object, and the https argument follows the URL scheme.
            String url = uri + MyApplication.getInstance().getPostDataString(json);

            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String result) {
                    // The update flag is cleared only on the success string; any other result
                    // leaves it set, so the next launch tries again.
                    if (result.equalsIgnoreCase(getString(R.string.success))) {
                        AuthPushUtil.getInstance().setFlagUpdateFCMTOKEN(context, false);
                    }
                }
            }, false, url.toLowerCase().startsWith("https"),true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
