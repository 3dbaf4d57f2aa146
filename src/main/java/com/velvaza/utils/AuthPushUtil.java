/*
 * Singleton helper that keeps the push token, update flag, per-license domain names, clock offset
 * and notification payload in the "My_Pref" SharedPreferences. It also fetches the Firebase token,
 * parses QR-code XML, validates server fields and shows simple alerts. The Credentials parsed from
 * a QR code are held only in memory, through savexmlDataModel and getXmlDataModel. Preference
 * writes use apply(), so they are written to disk in the background while later reads see them at
 * once.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvaza.model.Credentials;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Push token, flags and domain names live in the "My_Pref" preferences, next to the clock offset
 * that DatabaseHandler.getNTPOffset reads from there.
 */
public class AuthPushUtil {
    private static final String TAG = "AuthPushUtil";
    private static final String PREF_NAME = "My_Pref";
    private static final String KEY_REGISTER_ID = "registration_id";
    private static final String KEY_UPDATE_FCM_TOKEN = "update_fcm_token";
    private static final String KEY_OFFSET = "Offset";
    private static final String KEY_NOTIFICATION_DATA = "notification_data";
    private static final String KEY_DOMAIN_NAME_PREFIX = "domain_name_";

    private static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");
    /**
     * Only the digit form is checked here, with the 1..65535 range left to validatePort; for
     * example, "99999" matches here but fails there.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("^[0-9]{1,5}$");
    /**
     * Matches non-empty runs of letters, digits, underscores and hyphens only.
     */
    private static final Pattern LICENSE_KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_-]+$");

    private static AuthPushUtil instance;
    private Credentials xmlDataModel;

    private AuthPushUtil() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized AuthPushUtil getInstance() {
        if (instance == null) {
            instance = new AuthPushUtil();
        }
        return instance;
    }

    public String getRegisterID(Context context) {
        // Mode 0 is MODE_PRIVATE, and "" is returned while no token has been saved.
        return context.getSharedPreferences(PREF_NAME, 0).getString(KEY_REGISTER_ID, "");
    }

    public void saveRegisterID(Context context, String registerId) {
        context.getSharedPreferences(PREF_NAME, 0).edit().putString(KEY_REGISTER_ID, registerId).apply();
    }

    /**
     * Asks Firebase for the current token and saves it. A token that differs from the saved one
     * also sets the flag that makes Splash send it to the server.
     */
    public void saveFCMTOKEN(final Context context) {
        try {
            // The listener runs later, so the token is not saved yet when this method returns.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Log.e(TAG, "Fetching FCM token failed", task.getException());
                        return;
                    }
                    String token = task.getResult();
                    // An unchanged token leaves the flag alone, so a flag that is already true
                    // stays true until setFlagUpdateFCMTOKEN(false) clears it.
                    if (!token.equals(getRegisterID(context))) {
                        saveRegisterID(context, token);
                        setFlagUpdateFCMTOKEN(context, true);
                    }
                }
            });
        } catch (IllegalStateException e) {
            // FirebaseMessaging.getInstance throws this when Firebase has no default app; in that
            // case the saved token and flag are left as they were.
            Log.e(TAG, "Firebase is not initialised: " + e.getMessage());
        }
    }

    public boolean istoUpdateFCMTOKEN(Context context) {
        return context.getSharedPreferences(PREF_NAME, 0).getBoolean(KEY_UPDATE_FCM_TOKEN, false);
    }

    public void setFlagUpdateFCMTOKEN(Context context, boolean flag) {
        context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(KEY_UPDATE_FCM_TOKEN, flag).apply();
    }

    /**
     * Parses the XML text of a QR code; null when it is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            // Default factory settings are used. Any parse failure, including a null xml that the
            // StringReader rejects, ends in the catch below.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            return builder.parse(inputSource);
        } catch (Exception e) {
            Log.e(TAG, "getDomElement: " + e.getMessage());
            return null;
        }
    }

    /**
     * The text of the first element named tag under item, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        // getElementsByTagName searches descendants at any depth in document order, so a nested
        // element with the same name can be the one returned.
        NodeList nodeList = item.getElementsByTagName(tag);
        if (nodeList.getLength() == 0 || nodeList.item(0) == null) {
            return "";
        }
        // getTextContent joins the text of all descendant nodes of the element.
        String text = nodeList.item(0).getTextContent();
        return text == null ? "" : text;
    }

    public void savexmlDataModel(Credentials credentials) {
        xmlDataModel = credentials;
    }

    public Credentials getXmlDataModel() {
        return xmlDataModel;
    }

    public boolean validateIP(String ip) {
        // Reuses the IPv4 pattern shared with Utilities; null gives false.
        return ip != null && Utilities.IPV4_PATTERN.matcher(ip).matches();
    }

    public boolean validateDomain(String domain) {
        return domain != null && DOMAIN_PATTERN.matcher(domain).matches();
    }

    public boolean validatePort(String port) {
        if (port == null || !PORT_PATTERN.matcher(port).matches()) {
            return false;
        }
        // The value cannot overflow an int, because the pattern allows at most five digits. "0"
        // and "00000" pass the pattern but fail the > 0 test, and "65536" fails the upper bound.
        int value = Integer.parseInt(port);
        return value > 0 && value <= 65535;
    }

    public boolean validateLicenKey(String licenseKey) {
        return licenseKey != null && LICENSE_KEY_PATTERN.matcher(licenseKey).matches();
    }

    public boolean isConnectingToInternet(Context context) {
        return IPlogic.isNetworkAvailable(context);
    }

    public boolean isCameraAvailable(Context context) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void showAlert(Context context, String message) {
        // Showing a dialog from a non-activity context or a finished activity throws; the catch
        // logs it instead of crashing the caller.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserDomainName(Context context, String licenseKey, String domainName) {
        // Each license key gets its own entry, named by the prefix plus the key, and a null domain
        // is stored as "".
        context.getSharedPreferences(PREF_NAME, 0).edit()
                .putString(KEY_DOMAIN_NAME_PREFIX + licenseKey, domainName == null ? "" : domainName).apply();
    }

    public String getUserDomainName(Context context, String licenseKey) {
        // Looks up the same prefixed key that saveUserDomainName writes, so an unknown license key
        // gives "".
        String domainName = context.getSharedPreferences(PREF_NAME, 0).getString(KEY_DOMAIN_NAME_PREFIX + licenseKey, "");
        return domainName == null ? "" : domainName;
    }

    /**
     * seconds is the device clock minus the server clock, in seconds.
     */
    public static void setNTPOffset(Context context, long seconds) {
        // For example, a device clock 30 seconds ahead of the server stores 30, and getNTPOffset
        // reads 0 until something has been stored.
        context.getSharedPreferences(PREF_NAME, 0).edit().putLong(KEY_OFFSET, seconds).apply();
    }

    public static long getNTPOffset(Context context) {
        return context.getSharedPreferences(PREF_NAME, 0).getLong(KEY_OFFSET, 0L);
    }

    /**
     * Keeps the payload of the notification being answered; null clears it.
     */
    public static void saveNotificationData(Context context, JSONObject jsonObject) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 0).edit();
        // Removing the key, rather than storing an empty string, leaves no payload behind for
        // later reads.
        if (jsonObject == null) {
            editor.remove(KEY_NOTIFICATION_DATA);
        } else {
            editor.putString(KEY_NOTIFICATION_DATA, jsonObject.toString());
        }
        editor.apply();
    }
}
