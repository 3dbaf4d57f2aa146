/*
 * Extends the Android application object and serves as a shared helper that screens reach through
 * getInstance(). Settings are kept in a private preference file named "sp", and the device
 * identifier is derived once and cached there under "random_key". getAssociatedUsers builds an
 * encrypted, query-string request from the stored credentials and hands the decrypted provisioning
 * list to checkAlert, which shows expiry warnings. Server status strings are turned into toasts by
 * updateipCallBackLogic and validationCheck. networkChangeReceiver keeps the last network type in
 * a static field and calls IPlogic only when that type changes. State shared across calls lives in
 * curreCredentials, ranDomKey, sLastType and activity.
 */
package com.velvaza.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.velvaza.R;
import com.velvaza.activity.PullActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.ProvisionModel;
import com.velvaza.receiver.SmsBroadcastReceiver;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.GetAccountPermission;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as activity lifecycle callbacks, but the callbacks fire only once this object has been
 * passed to registerActivityLifecycleCallbacks; onActivityResumed is the only callback that does
 * anything.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {


    /**
     * getInstance() reads this field and fills it with a new plain object when it is null, so
     * every helper method here must rely only on the Context passed in and never on this object's
     * own context.
     */
    public static MyApplication instance;
    /**
     * Cached credential returned by getCurrentCredentials; a null value makes that method look up
     * the database again on each call.
     */
    Credentials curreCredentials;

    /**
     * Sentinel for "no active network", so the first broadcast that finds a network counts as a
     * change.
     */
    private static final int NO_CONNECTION_TYPE = -1;
    /**
     * Static, so every receiver instance compares against the same last type.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    public SmsBroadcastReceiver smsBroadcastReceiver;

    private String sms;

    /**
     * Day, month and four-digit year with no separators; used to build the per-day marker key
     * saved after a successful associated-users fetch.
     */
    public static final String DATEFORMAT = "ddMMyyyy";

    @Override
    public void onCreate() {
        super.onCreate();


    }

    /**
     * Looks up the first stored credential whose userxml equals username, ignoring case; with no
     * list or no match the name is returned unchanged.
     */
    public String getUserText(Context context, String username) {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        ArrayList<Credentials> list = db.getAllCred();
        if (list == null)
            return username;
        // Stays -1 when no stored credential matches, which skips all rewriting below.
        int i = -1;
        for (int k = 0; k < list.size(); k++) {
            Credentials c = list.get(k);
            if (c.getUserxml().equalsIgnoreCase(username)) {
                i = k;
                break;
            }
        }


        if (i != -1) {

            // The name is rewritten only for a credential that has a non-empty license key.
            if (list.get(i).getLicenseKey() != null && !list.get(i).getLicenseKey().isEmpty()) {
                String domain = AuthPushUtil.getInstance().getUserDomainName(context, list.get(i).getLicenseKey());
                // An empty domain keeps the name that was passed in.
                if (!domain.isEmpty())
                    username = domain;

                // Cuts at the last '#', so "user#a#b" becomes "user#a"; this runs only inside the
                // license-key branch.
                if (username.contains("#"))
                    username = username.substring(0, username.lastIndexOf("#"));

            }
        }


        return username;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Every preference helper uses the same file "sp" with mode 0 (private); commit() writes
     * synchronously on the calling thread and its boolean result is ignored.
     */
    public void saveSharedPrefString(String key, String value, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        mPrefs.edit().putString(key, value).commit();
    }

    public void saveSharedPrefInteger(String key, int value, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        mPrefs.edit().putInt(key, value).commit();
    }

    public void saveSharedPrefBool(String key, boolean value, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns the static field, creating one with new when it is still null.
     */
    public static MyApplication getInstance() {
        if (instance == null)
            instance = new MyApplication();

        return instance;
    }

    //retrieve
    public boolean getSharedPrefBool(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        return mPrefs.getBoolean(key, false);
    }

    public String getSharedPrefString(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        return mPrefs.getString(key, "");
    }

    public int getSharedPrefInteger(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        return mPrefs.getInt(key, 0);
    }

    /**
     * A null message or null context is silently ignored.
     */
    public void showToast(Context context, String message) {
        if (message != null && context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * The bundle is nested under the extra "bundle", so the target reads it with
     * getBundleExtra("bundle"); CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
     * target in the stack and removes the activities above it.
     */
    public void intentTransaction(Context context, Class<?> targetClass, Bundle bundle) {
        Intent intent = new Intent(context, targetClass);
        if (bundle != null)
            intent.putExtra("bundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The caller's flags replace all defaults; nothing is OR-ed in.
     */
    public void intentTransaction(Context context, Class<?> targetClass, Bundle bundle, int flags) {

        Intent intent = new Intent(context, targetClass);
        if (bundle != null)
            intent.putExtra("bundle", bundle);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Blanking "random_key" makes the next getDeviceId call derive and store a new identifier.
     */
    public void emptyDeviceID(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("sp", 0); /* open preference */
        mPrefs.edit().putString("random_key", "").commit();
    }

    /**
     * Returns the cached identifier when one exists; otherwise it derives one as device name + "_"
     * + the last 10 characters of the raw ID and caches it. Example: raw "1234567890abcdef" on
     * manufacturer "maker", model "X1" gives "Maker_X1_7890abcdef".
     */
    public String getDeviceId(Context context) {
        String deviceId = "";
        //generate and store an ID if none is saved yet
        try {
            if (getSharedPrefString("random_key", context).isEmpty()) {

                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE the telephony ID cannot be read, so ANDROID_ID is used
                // directly.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    // API 28 and below still return a telephony device ID; newer levels always
                    // fall through to ANDROID_ID.
                    if (Build.VERSION.SDK_INT <= 28) {
                        //Android 9 and below still expose the telephony device id
                        if (telephonyManager.getDeviceId() != null) {
                            deviceId = telephonyManager.getDeviceId();
                        } else {
                            deviceId = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }
                    } else {
                        deviceId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                }

                // Last fallback when the telephony ID came back empty.
                if (deviceId == null || deviceId.isEmpty()) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

                // A null deviceId throws here; the catch below logs it and the method returns
                // without caching, so the next call tries again. IDs shorter than 10 characters
                // are used whole.
                if (deviceId.length() >= 10) {
                    deviceId = getDeviceName() + "_" + deviceId.substring(deviceId.length() - 10, deviceId.length());
                    saveSharedPrefString("random_key", deviceId, context);
                } else {
                    deviceId = getDeviceName() + "_" + deviceId;
                    saveSharedPrefString("random_key", deviceId, context);
                }
                Log.e("MyApplication", "" + deviceId);
            } else {
                // Cached path: repeated calls return the same string until emptyDeviceID clears
                // it.
                deviceId = getSharedPrefString("random_key", context);
                Log.e("MyApplication", "" + deviceId);
            }
        } catch (Exception e) {
            Log.e("MyApplication errorrrrr", " " + e);
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * The prefix check is case-sensitive: model "Maker One" from manufacturer "Maker" gives "Maker
     * One", while model "X1" gives "Maker_X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "_" + model;
        }

    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the decoded text of a barcode in the image at filePath, or null when nothing is
     * found or any step fails, including an unreadable file or a null bitmap.
     */
    public String readQRImage(Context context, String filePath) {

        Bitmap thumbnail = null;
        String str = null;
        try {

            Uri imageUri = Uri.fromFile(new File(filePath));
            // Downsampling to about 400 px keeps the pixel array small while leaving enough detail
            // to decode.
            thumbnail = decodeUri(context, imageUri, 400);


            // One ARGB int per pixel, copied row by row with a stride equal to the width.
            int[] intArray = new int[thumbnail.getWidth() * thumbnail.getHeight()];
            // copy pixel data from the Bitmap into the 'intArray' array
            thumbnail.getPixels(intArray, 0, thumbnail.getWidth(), 0, 0, thumbnail.getWidth(), thumbnail.getHeight());

            LuminanceSource source = new RGBLuminanceSource(thumbnail.getWidth(), thumbnail.getHeight(), intArray);

            // HybridBinarizer turns luminance into black/white using local thresholds, which copes
            // with uneven lighting in photos.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            Reader reader = new MultiFormatReader();
            try {
                HashMap<DecodeHintType, Object> hintsMap = new HashMap<>();
                // TRY_HARDER makes the reader spend more time searching, trading speed for a
                // higher chance of finding a code.
                hintsMap.put(DecodeHintType.TRY_HARDER, true);

                Result result = reader.decode(bitmap, hintsMap);
                str = result.getText();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }

        return str;
    }


    /**
     * Two passes: the first reads only the dimensions, and the second decodes with a power-of-two
     * sample size so the smaller side stays at or above requiredSize where possible.
     */
    public Bitmap decodeUri(Context context, Uri uri, final int requiredSize) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        java.io.InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, o);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            // Stops as soon as halving either side would drop below the target. Example: 1600x1200
            // with 400 halves once to 800x600 (scale 2); the next half would give 300, so the loop
            // stops.
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Session secret for the latest associated-users request; each call overwrites it.
     */
    String ranDomKey = "";

    /**
     * Does nothing and calls no callback when there is no network or no stored record; otherwise
     * it sends the request in the background and reports through callback.
     */
    public void getAssociatedUsers(final Context context, final iPcallBack callback) {

        if (!IPlogic.isNetworkAvailable(context))
            return;

        DatabaseHandler db = DatabaseHandler.getInstance(context);
        Credentials c = db.getRecord();

        if (c == null)
            return;
        String apipUrl = "";
        // A secure flag of 0 chooses http and 1 chooses https; any other value leaves the base
        // empty, so only the query string is sent.
        if (c.getSecureFlag() == 0) {
            apipUrl = "http://" + c.getAppIp() + ":" + c.getAppPort() + MyConstants.GET_ASSOCIATED_USERS;
        }

        if (c.getSecureFlag() == 1) {
            apipUrl = "https://" + c.getAppIp() + ":" + c.getAppPort() + MyConstants.GET_ASSOCIATED_USERS;
        }

        // If construction fails, _crypt stays null; encrypting then throws inside the next try and
        // the payload stays "".
        CryptLib _crypt = null;
        try {
            _crypt = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String enSession = "";
        try {
            // A 16-character random secret is RSA-encrypted with the record's public key, so only
            // the server can recover it; NO_WRAP keeps the Base64 on one line for use as a query
            // value.
            ranDomKey = LckRandom.createLckPass(16, null);
            byte[] en_session_data = new KeyGeneration().RSAEncrypt(ranDomKey, c.getPublicKey());
            enSession = Base64.encodeToString(en_session_data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();

        }

        String data = "";
        try {

            // The payload lists username and appId for every stored credential, AES-style
            // encrypted with a key derived by SHA256 from the session secret.
            ArrayList<Credentials> list = db.getAllCred();
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("username", list.get(i).getUsrName());
                jo.put("appId", list.get(i).getAppId());
                array.put(jo);
            }

            String generatedKey = CryptLib.SHA256(ranDomKey, 32);
            data = _crypt.encrypt(array.toString(), generatedKey);

        } catch (Exception e) {
            e.printStackTrace();

        }


        try {
            String params_URL = "";
            JSONObject jo = new JSONObject();
            jo.put("username", c.getUsrName());
            jo.put("appId", c.getAppId());
            // Every field, including the encrypted payload, travels in the URL query; the body
            // posted below is just "{}".
            jo.put("payload", data);
            jo.put("deviceId", "" + MyApplication.getInstance().getDeviceId(context));
            jo.put("challengeResponse", enSession);


            params_URL = getPostDataString(jo);

            params_URL = apipUrl + params_URL;
            final CryptLib finalCryptLib = _crypt;
            // this request's own key: a later request sets the field anew before this reply comes
            final String finalRanDomKey = ranDomKey;
            GenericAsync async = new GenericAsync(context, params_URL, new iPcallBack() {
                @Override
                public void myIpCallBack(String message) {

                    // Connection failures and the known server error strings are passed to the
                    // callback unchanged; anything else is treated as an encrypted reply.
                    if (message.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                        if (callback != null)
                            callback.myIpCallBack(message);
                    } else {

                        try {
                            if (message.equalsIgnoreCase("Please enter username")
                                    || message.equalsIgnoreCase("Please enter application Id") || message.equalsIgnoreCase("device id is empty") || message.equalsIgnoreCase("Please enter challenge") || message.equalsIgnoreCase("error") || message.equalsIgnoreCase("Decryption failed") || message.equalsIgnoreCase("Get Request Not Allowed") || message.equalsIgnoreCase("default/exception")) {
                                if (callback != null)
                                    callback.myIpCallBack(message);
                            } else if (message.equalsIgnoreCase("User is not associated to PushToken")) {
                                if (callback != null)
                                    callback.myIpCallBack(message);
                            } else if (message.equalsIgnoreCase("Device not registered")) {
                                if (callback != null)
                                    callback.myIpCallBack(message);
                            } else {
                                // Decrypts with the same derived key used for the payload, so the
                                // key must match what the server received as challengeResponse.
                                String generatedKey = CryptLib.SHA256(finalRanDomKey, 32);
                                String decryptMessage = finalCryptLib.decrypt(message, generatedKey);

                                Gson gson = new Gson();
                                Type listOfTestObject = new TypeToken<ArrayList<ProvisionModel>>() {
                                }.getType();
                                // A null list, for example from an empty decrypted string, skips
                                // the alert, save and callback entirely, so the caller hears
                                // nothing.
                                final ArrayList<ProvisionModel> list = gson.fromJson(decryptMessage, listOfTestObject);

                                if (list != null) {
                                    checkAlert(list, context);

                                    try {
                                        // Keeps the raw provisioning list as JSON under
                                        // PROM_RESPONSE for later reads.
                                        getInstance().saveSharedPrefString(MyConstants.PROM_RESPONSE, new Gson().toJson(list), context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
                                    String currentDateandTime = sdf.format(new Date());

                                    // Records that a successful fetch happened today, using the
                                    // formatted date as both key and value.
                                    MyApplication.getInstance().saveSharedPrefString(currentDateandTime, currentDateandTime, context);

                                    if (callback != null) {
                                        callback.myIpCallBack(context.getString(R.string.success));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any decrypt or parse failure reports the original undecrypted
                            // message to the callback.
                            e.printStackTrace();
                            if (callback != null)
                                callback.myIpCallBack(message);
                        }
                    }


                }
            }, false, c.getSecureFlag() == 1, true);
            async.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each stored credential with each provisioning entry whose appId, domain name and
     * username all match, ignoring case; entries missing any of these three fields are skipped,
     * and duplicate matches produce one alert each.
     */
    private void checkAlert(ArrayList<ProvisionModel> list, Context context) {

        DatabaseHandler db = DatabaseHandler.getInstance(context);
        ArrayList<Credentials> localList = db.getAllCred();
        ArrayList<Integer> index1 = new ArrayList<>();
        ArrayList<Integer> index2 = new ArrayList<>();
        for (int i = 0; i < localList.size(); i++) {
            Credentials c = localList.get(i);
            for (int j = 0; j < list.size(); j++) {
                ProvisionModel m = list.get(j);
                if (m.getAppId() != null && m.getDomainName() != null && m.getUsername() != null) {
                    if ((m.getAppId()).equalsIgnoreCase(c.getAppId()) && (m.getDomainName()).equalsIgnoreCase(c.getDomainName()) && (m.getUsername()).equalsIgnoreCase(c.getUsrName())) {
                        index1.add(i);
                        index2.add(j);
                    }
                }
            }
        }

        for (int i = 0; i < index1.size(); i++) {
            int index2V = index2.get(i);
            int index1V = index1.get(i);
            ProvisionModel model = list.get(index2V);
            Credentials cn = localList.get(index1V);
            try {
                // If the SHA-512 of the local seed differs from the server's seed, days are forced
                // to 0, which suppresses the alert for that pair.
                if (!CryptLib.SHA512("" + cn.getSeed()).equalsIgnoreCase(model.getSeed())) {
                    model.setNoOfDays(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (index2V != -1) {
                int noOfDays = model.getNoOfDays();
                // Alerts only for 1 to 3 remaining days; 0 or negative values show nothing.
                if (noOfDays <= 3) {

                    if (noOfDays > 0) {
                        showAlert(cn, context, noOfDays);
                    }
                }
            }
        }
    }

    /**
     * Needs a context that can host a dialog; any failure while building or showing it is logged
     * and swallowed.
     */
    private void showAlert(Credentials c, Context context, int m) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());

            if (context == null)
                return;
            AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setMessage("" + ("Only " + m + " days left for user " + c.getUsrName() + " with domain " + c.getDomainName() + " and application " + c.getApplication())).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog a = b.create();
            a.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a status string from the IP-update flow to a toast; strings it does not recognise are
     * handed to validationCheck.
     */
    public void updateipCallBackLogic(Context context, String message, boolean shouldLaunch) {


        if (message.equalsIgnoreCase("success_1")) {
            Toast.makeText(context, R.string.ip_update_success, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("success_0")) {
            Toast.makeText(context, R.string.ip_update_success_0, Toast.LENGTH_SHORT).show();
            // "success_0" opens PullActivity and returns early, so the mail app is not launched
            // even when shouldLaunch is true.
            getInstance().intentTransaction(context, PullActivity.class, null);
            return;
        } else if (message.equalsIgnoreCase("no_ipchange")) {
            Toast.makeText(context, R.string.ip_update_success, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("exception_occured")) {
            Toast.makeText(context, "Unable to connect with the server", Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("no_internet")) {
            Toast.makeText(context, R.string.nointernet, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("Please enter license id") || message.equalsIgnoreCase("device id is empty") || message.equalsIgnoreCase("Please enter challenge") || message.equalsIgnoreCase("Decryption failed") || message.equalsIgnoreCase("Get Request Not Allowed") || message.equalsIgnoreCase("error") || message.equalsIgnoreCase("default/exception")) {
            Toast.makeText(context, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("Device not registered")) {
            Toast.makeText(context, R.string.device_not_registered, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("starting_alarm")) {
            Toast.makeText(context, R.string.failedtoconnect, Toast.LENGTH_SHORT).show();
        } else if (message.equalsIgnoreCase("User does not associated to application")) {
            Toast.makeText(context, R.string.not_associated_user, Toast.LENGTH_SHORT).show();
        } else {
            validationCheck(context, message);
        }

        // Runs after every status except "success_0", including the error statuses.
        if (shouldLaunch) {
            launchMail(context);
        }
    }

    /** Opens the saved mail app, or the mail app chooser when none is saved or the saved one is gone. */
    public void launchMail(Context context) {
        if (getInstance().getSharedPrefString(context.getString(R.string.packagenamekey), context).isEmpty()) {
            openChooser(context);
        } else {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(getInstance().getSharedPrefString(context.getString(R.string.packagenamekey), context));
            if (i != null) {
                context.startActivity(i);
            } else {
                // The stale package name is cleared so the next call goes straight to the chooser.
                getInstance().saveSharedPrefString(context.getString(R.string.packagenamekey), "", context);
                Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
                openChooser(context);
            }
        }
    }

    /**
     * Finds apps that handle a mailto: view. The first match's launch intent is the chooser's
     * base, and the others are added as labeled initial intents with their own label and icon.
     * With no match nothing happens.
     */
    public void openChooser(Context context) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:"));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

        if (matches.size() > 0) {
            int i = 0;
            final String packageName = matches.get(i).activityInfo.packageName;
            final Intent chooserIntent = Intent.createChooser(pm.getLaunchIntentForPackage(packageName), context.getString(R.string.user_reg_email_client_chooser_title));
            // NEW_TASK lets the chooser start from a non-activity context such as the application
            // context.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (i = 1; i < matches.size(); i++) {
                final ResolveInfo resolveInfo = matches.get(i);
                final String pkgName = resolveInfo.activityInfo.packageName;
                final Intent intent = pm.getLaunchIntentForPackage(pkgName);
                intentList.add(new LabeledIntent(intent, pkgName, resolveInfo.loadLabel(pm), resolveInfo.icon));
            }

            final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

            context.startActivity(chooserIntent);
        }
    }

    /**
     * Prefixing "" turns a null message into the text "null" instead of failing.
     */
    public void showAlert(Context context, String message) {
        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolution order: the cached credential, then the first stored record with a non-empty app
     * IP, then the first record, then a new empty Credentials. The database result is not stored
     * back into the cache.
     */
    public Credentials getCurrentCredentials(Context c) {
        Credentials currentCredential = curreCredentials;
        if (curreCredentials == null) {
            DatabaseHandler db = new DatabaseHandler(c);
            ArrayList<Credentials> list = db.getAllCred();
            if (list != null && list.size() != 0) {
                if (list.get(0).getAppIp() != null && !list.get(0).getAppIp().isEmpty())
                    return list.get(0);
                for (int i = 0; i < list.size(); i++) {
                    Credentials c1 = list.get(i);
                    if (c1.getAppIp() != null && !c1.getAppIp().isEmpty())
                        return c1;
                }
                return list.get(0);
            } else {
                return new Credentials();
            }
        }
        return currentCredential;
    }

    /**
     * The context is not used; passing null forces the next getCurrentCredentials call to read the
     * database.
     */
    public void setCurrentCredentials(Context c, Credentials credential) {

        this.curreCredentials = credential;
    }

    /**
     * Builds a URL query from every key of the JSON object in iteration order, URL-encoding keys
     * and values as UTF-8. Example: {"a":"1 2","b":"x&y"} gives "?a=1+2&b=x%26y"; an empty object
     * gives "".
     */
    public String getPostDataString(JSONObject json) throws Exception {
        String params = "";
        StringBuilder result = new StringBuilder();
        Iterator<String> iter = json.keys();
        boolean isFirst = true;

        while (iter.hasNext()) {
            String key = iter.next();
            Object value = json.get(key);
            String expecValue = value.toString();
            if (isFirst) {
                isFirst = false;
                result.append("?");
            } else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(expecValue, "UTF-8"));
        }
        params = result.toString();
        Log.e("params", params);

        return params;
    }


    /**
     * Re-formats a date string from one pattern to another; a parse failure returns "" instead of
     * throwing.
     */
    public String getDateString(String data, String fromDateFormat, String toDateFormat) {
        try {
            SimpleDateFormat s = new SimpleDateFormat(fromDateFormat, Locale.getDefault());

            Date encryptedDate = s.parse(data);

            // This formatter uses the default locale implicitly, like the parser above.
            SimpleDateFormat toFormat = new SimpleDateFormat(toDateFormat);
            data = toFormat.format(encryptedDate);
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;
    }

    @Override
    public void onTrimMemory(int level) {
        // Any trim level marks the app as in the background; nothing in this class resets the
        // flag.
        MyConstants.APP_BACKGROUND = true;
        super.onTrimMemory(level);
    }

    /**
     * Parses d with pattern dfa and falls back to the current time when parsing fails, so callers
     * never get null.
     */
    public Date getDate(String d, String dfa) {
        SimpleDateFormat sdf = new SimpleDateFormat(dfa);
        Date dd = null;
        try {
            dd = sdf.parse(d);

        } catch (Exception e) {
            e.printStackTrace();
            dd = Calendar.getInstance().getTime();
        }
        return dd;
    }


    /**
     * Shows a toast for a recognised server message and returns false for failures. "Success" and
     * unrecognised text return true; only "Success" shows a toast. Branch order matters because
     * the early contains() checks catch substrings before the exact matches below.
     */
    public boolean validationCheck(Context ctx, String message) {
        if (message.contains("Activation key field is empty.Please provide data to Activation key field") ||
                message.contains("Activation key field is invalid.") ||
                message.contains("Mobile type field is empty.Please provide data to Activation key field") ||
                message.contains("device id is empty") ||
                message.contains("User is not associated to license key")) {
            Toast.makeText(ctx, R.string.failed_activation, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("User is locked")) {
            Toast.makeText(ctx, R.string.locked_user, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("Token is locked")) {
            Toast.makeText(ctx, R.string.locked_token, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("Activation not completed.Try again later!") ||
                message.equalsIgnoreCase("Server is busy.Try again later!") ||
                message.equalsIgnoreCase("Default")
                ) {
            Toast.makeText(ctx, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("License key is already used.")) {
            Toast.makeText(ctx, R.string.license_already_assigned, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("OTP is incorrect")) {
            Toast.makeText(ctx, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains("Success")) {

            Toast.makeText(ctx, "Successfully Registered", Toast.LENGTH_SHORT).show();
            return true;

        } else if (message.equalsIgnoreCase("Please enter username")
                || message.equalsIgnoreCase("Please enter application Id") || message.equalsIgnoreCase("device id is empty") || message.equalsIgnoreCase("Please enter challenge") || message.equalsIgnoreCase("error") || message.equalsIgnoreCase("Decryption failed") || message.equalsIgnoreCase("Get Request Not Allowed") || message.equalsIgnoreCase("default/exception")) {

            Toast.makeText(ctx, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.equalsIgnoreCase("User is not associated to PushToken")) {

            Toast.makeText(ctx, R.string.not_associated_user, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.equalsIgnoreCase("Device not registered")) {

            Toast.makeText(ctx, R.string.device_not_registered, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.equalsIgnoreCase(ctx.getString(R.string.failedtoconnect))) {
            Toast.makeText(ctx, R.string.failedtoconnect, Toast.LENGTH_SHORT).show();
            return false;
        } else if (message.contains(ctx.getString(R.string.notWhiteListed))) {
            Toast.makeText(ctx, R.string.notWhiteListed, Toast.LENGTH_SHORT).show();
            return false;
        }


        // Unrecognised messages count as valid; getPublicKey relies on this to go on and use the
        // reply as key text.
        return true;
    }

    /**
     * When any credential is stored, shows a one-button notice and deletes every stored
     * credential; with no credentials nothing happens.
     */
    public void checkUpgradeTest(Context ctx) {
        DatabaseHandler db = DatabaseHandler.getInstance(ctx);
        ArrayList<Credentials> list = db.getAllCred();

        if (list != null && list.size() > 0) {
            final CustomDialog cd = new CustomDialog(ctx, 2);
            cd.show();
            cd.getmTvTitle().setText("Alert!");
            cd.getmTvMsg().setText("Dear User, since you have upgraded your application recently, we would need you to validate your credentials once before you can proceed.");

            cd.getmIvOk().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cd != null)
                        cd.dismiss();
                }
            });

            // Deletion runs right after the dialog is shown, not when it is dismissed.
            for (Credentials c : list) {
                DatabaseHandler.getInstance(ctx).delete(c);
            }
            cd.getmIvCancel().setVisibility(View.GONE);
        }
    }

    /**
     * Goes on only when disableSync is true, and then only once the account permission is granted.
     */
    public void syncAccount(Activity act) {
        if (!MyConstants.disableSync) {
            return;
        }
        if (new GetAccountPermission(act).checkPermission()) {
            findAccounts(act);
        }
    }

    /**
     * Lists accounts of the legacy IMAP type in a multi-choice dialog; pressing OK turns off
     * automatic sync for the chosen accounts on the given email provider authority. With no
     * accounts a snackbar is shown instead.
     */
    private void findAccounts(Activity act) {
        AccountManager am = AccountManager.get(act);
        final Account[] accounts = am.getAccountsByType("com.google.android.gm.legacyimap");
        if (accounts == null)
            return;
        String[] accountFriendly = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            String acctName = accounts[i].name;
            String acctType = accounts[i].type;
            accountFriendly[i] = accounts[i].name;
            Log.e("acss", "accname " + acctName + "  type " + acctType);
        }

        // Holds the checked positions as Integer objects, which the OK handler uses as indexes
        // into accounts.
        final ArrayList selectedItems = new ArrayList();

        AlertDialog alert = new AlertDialog.Builder(act)
                .setTitle("Set Mail Preference")
                .setMultiChoiceItems(accountFriendly, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedItems.add(which);
                        } else if (selectedItems.contains(which)) {
                            // Integer.valueOf removes by value; remove(int) would remove by
                            // position instead.
                            selectedItems.remove(Integer.valueOf(which));
                        }
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            ContentResolver.setSyncAutomatically(accounts[(int) selectedItems.get(i)],
                                    "com.google.android.gm.email.provider", false);
                            try {
                                int n = ContentResolver.getSyncAdapterTypes().length;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        if (accounts != null && accounts.length > 0) {
            alert.show();
        } else {
            Snackbar.make(act.getWindow().getDecorView().getRootView(), "Mail not configured", Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the generic public key from SERVER_IP. Recognised error strings stop after
     * validationCheck's toast; otherwise the reply is split on commas and the last piece is passed
     * on. Example: "a,b,KEY" gives "KEY".
     */
    public void getPublicKey(final Context context, OnMessageRecieveCallBack onMessageRecieveCallBack) {
        try {
            String url = MyConstants.SERVER_IP + MyConstants.GET_GENERIC_PUBLICKEY;

            // Secure mode is chosen only when the configured server address starts with "https",
            // compared in lower case.
            boolean isSecure = (MyConstants.SERVER_IP.toLowerCase()).startsWith("https");
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String message) {


                    try {
                        if (!getInstance().validationCheck(context, message)) {
                            return;
                        }

                        if (message.isEmpty() || message.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                            getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                        } else {

                            try {
                                String keys[] = message.split(",");
                                if (keys != null && keys.length != 0) {
                                    String key = keys[keys.length - 1];
                                    if (onMessageRecieveCallBack != null && key != null) {
                                        onMessageRecieveCallBack.onMessageRecieve(key);
                                    } else {
                                        getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, isSecure, true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filter for registering networkChangeReceiver, covering connectivity changes, Wi-Fi state and
     * network-state changes, and boot completion.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        return filter;
    }

    /**
     * Clears the cache first so the check reads fresh database state; returns true only when the
     * resolved credential has a non-empty app IP.
     */
    public boolean showFields(Context c) {
        getInstance().setCurrentCredentials(c, null);
        if (getInstance().getCurrentCredentials(c).getAppIp() != null && !getInstance().getCurrentCredentials(c).getAppIp().isEmpty()) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Reacts only when the active network type differs from sLastType. Example: Wi-Fi to none
     * records -1 without calling IPlogic, and none to mobile then calls ipMethod; repeated Wi-Fi
     * broadcasts do nothing.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = "";
            try {
                // If reading or logging the action throws, action stays "" and the broadcast is
                // handled as a network event.
                Log.e("action", intent.getAction());
                action = intent.getAction();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // incoming SMS broadcasts are ignored; only network changes are handled
            if (action == null || !action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                int type = NO_CONNECTION_TYPE;
                if (info != null) {
                    type = info.getType();
                }
                if (sLastType != type) {

                    // With no network the new type is still recorded, but IPlogic runs only when a
                    // network is present.
                    if (info != null) {
                        new IPlogic(context).ipMethod(null);
                    }

                    sLastType = type;
                }
            }
        }

    };

    /**
     * When external storage is mounted writable, creates the app and log folders, then runs logcat
     * to clear the buffer and to write to a file named with the current milliseconds; in every
     * other storage state it does nothing.
     */
    public void printLogs() {
        if (isExternalStorageWritable()) {
            File appDirectory = new File(Environment.getExternalStorageDirectory() + "/MyPersonalAppFolder");
            File logDirectory = new File(appDirectory + "/log");
            File logFile = new File(logDirectory, "logcat" + System.currentTimeMillis() + ".txt");

            // create app folder
            if (!appDirectory.exists()) {
                // mkdir creates a single level, so the app folder must exist before the log folder
                // is made.
                appDirectory.mkdir();
            }

            // create log folder
            if (!logDirectory.exists()) {
                logDirectory.mkdir();
            }

            // clear the previous logcat and then write the new one to the file
            try {
                // Both commands start separate processes and neither is waited on; the -f process
                // keeps writing to the file on its own.
                Process process = Runtime.getRuntime().exec("logcat -c");
                process = Runtime.getRuntime().exec("logcat -f " + logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isExternalStorageReadable()) {
            // only readable
        } else {
            // not accessible
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Callers register this receiver with getIntentFilter() so that network changes reach it.
     */
    public BroadcastReceiver getNetworkBroadCastReceiver() {
        return networkChangeReceiver;
    }

    public void receiveSMS(Context context, Intent intent) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remembers the most recently resumed activity in the public field below.
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * The lifecycle callbacks here never clear this field, so it can still point to a paused or
     * destroyed activity.
     */
    public Activity activity;
}
