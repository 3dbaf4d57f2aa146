/*
 * Finds the device's current private and public IP and, when they have changed from the last saved
 * pair, reports them to the app server in an encrypted request. The constructor records once
 * whether the device is online and on Wi-Fi, and loads the stored Credentials. ipMethod reads the
 * last IPs from the "sp" preferences, gets the private IP, and calls runAsync, which asks the
 * credentials' lookup URL for JSON whose "query" field holds the public IP. updateIp then sends
 * the encrypted report; on a reply containing "success" it cancels the SampleAlarmReceiver alarm
 * and saves both IPs. The fields privateIP, publicIP, ssid and bssid carry state from one step to
 * the next, so the steps must run in this order.
 */
package com.velvaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class IpLogicOnlyService {
    URL url;
    String TAG = this.getClass().getSimpleName();
    /**
     * Set once in the constructor and never refreshed, so every later call uses the connectivity
     * seen at construction.
     */
    private boolean isConnectingtoInternet = false;
    Context context;

    private boolean isWifiConnected;
    Credentials credentialsGlobal;
    /**
     * The last pair is loaded in ipMethod. privateIP is set in ipMethod and publicIP in the
     * runAsync callback, and updateIp saves both only after a successful reply.
     */
    private String lastpublicIP, lastprivateIp, privateIP = "", publicIP = "";
    /**
     * Filled only on Wi-Fi when the public IP has changed; otherwise they stay "" and are sent
     * that way.
     */
    String ssid = "", bssid = "";
    String[] response = new String[2];


    public IpLogicOnlyService(Context context) {

        this.context = context;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no network; its type is read only
        // inside the online branch below.
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();


        isConnectingtoInternet = IPlogic.isNetworkAvailable(context);
        if (isConnectingtoInternet) {
            // Any network type other than Wi-Fi, mobile included, counts as not Wi-Fi.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                isWifiConnected = true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                isWifiConnected = false;
            else
                isWifiConnected = false;

        }
        // Loaded once for ipMethod and runAsync; updateIp reads the record again on its own.
        credentialsGlobal = DatabaseHandler.getInstance(context).getRecord();
    }


    public void ipMethod() {

        try {
            if (isConnectingtoInternet == false) {
                Log.e("tag", "no internet connection");
                return;
            }
            if (credentialsGlobal == null) {
                Log.e("tag", "No Valid Credentials");
                return;
            }

            // Defaults to "" when nothing is saved, so on the first run no valid IP matches and
            // the check proceeds.
            lastpublicIP =
                    context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(context.getString(R.string.publicip), "");
            lastprivateIp =
                    context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(context.getString(R.string.privateip), "");


            // On Wi-Fi the private IP is never compared with the saved one, and the public IP
            // decides in runAsync. On mobile, an unchanged private IP cancels the alarm without
            // any network call.
            if (isWifiConnected) {
                // The assignment inside the condition keeps even an invalid value in privateIP,
                // which the log below then shows.
                if (Utilities.isIpAddress(privateIP = IPlogic.getIPfromWifi(context))) {
                    runAsync();    // now check public ip
                } else {
                    Log.e("No Valid Ip", "No valid Ip ie" + privateIP);
                }

            } else {

                if (Utilities.isIpAddress(privateIP = IPlogic.getIpfromNetwork())) {
                    if (privateIP.equalsIgnoreCase(lastprivateIp)) {
                        SampleAlarmReceiver.getInstance().cancelAlarm(context);
                    } else {
                        runAsync();   // now check public ip
                    }
                } else {
                    Log.e("No Valid Ip", "No valid Ip ie" + privateIP);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a POST with an empty JSON body to credentialsGlobal.getPi() and reads the public IP
     * from the reply's "query" field.
     */
    private void runAsync() {

        if (isConnectingtoInternet == false) {
            Log.e("tag", "no internet connection");
            return;
        }
        String ip = credentialsGlobal.getAppIp();
        String port = credentialsGlobal.getAppPort();
        int secureconn = credentialsGlobal.getSecureFlag();
        String url = credentialsGlobal.getPi();

        GenericAsync async = new GenericAsync(context, url, new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {

                try {

                    // A failed lookup does nothing, so the alarm stays set and nothing is saved.
                    if (result == null ||
                            result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {


                    } else {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("query") && jsonObject.getString("query") != null) {


                            publicIP = jsonObject.getString("query");
                            publicIP = publicIP.trim();

                            // On mobile, any valid public IP is reported as ipType 1 without
                            // comparing it with lastpublicIP; the private-IP check in ipMethod has
                            // already filtered.
                            if (!isWifiConnected) {
                                if (Utilities.isIpAddress(publicIP)) {
                                    updateIp(publicIP, 1);
                                } else {
                                    Log.e("No Valid Ip", "No valid Ip ie" + privateIP);
                                }

                            }

                            if (isWifiConnected) {
                                if (Utilities.isIpAddress(publicIP)) {
                                    // On Wi-Fi, an unchanged public IP ends the cycle by
                                    // cancelling the alarm, with no update.
                                    if (publicIP.equalsIgnoreCase(lastpublicIP)) {
                                        Log.e(TAG, "cancelling alarm");
                                        SampleAlarmReceiver.getInstance().cancelAlarm(context);
                                    } else {
                                        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                        WifiInfo info = manager.getConnectionInfo();
                                        String address = info.getMacAddress();
                                        bssid = info.getBSSID() != null ? info.getBSSID() : "";
                                        ssid = info.getSSID() != null ? info.getSSID() : "";
                                        System.out.println("macaddress = " + address + "  bssid = " + bssid +
                                                " ssid = " + info.getSSID() + " cont = " + info.describeContents() +
                                                " rssi = " + info.getRssi());


                                        if (publicIP.equalsIgnoreCase(privateIP)) {
                                            //same ip
                                            updateIp(publicIP, 1);
                                        } else {
                                            // different ip
                                            updateIp(publicIP, 0);
                                        }
                                    }
                                } else {
                                    Log.e("No Valid Public Ip", "No valid Ip ie" + publicIP);
                                }

                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, false, url.startsWith("https"), true);

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing behind other
        // AsyncTasks; the body is the empty object "{}".
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject().toString());
    }


    /**
     * Builds the update URL from the stored credentials, encrypts the IP details, and sends them;
     * it returns early if offline or if there is no credentials record.
     */
    public void updateIp(String ip, int iPtype) {
        if (isConnectingtoInternet == false) {
            Log.e("tag", "no internet connection");
            return;
        }
        try {
            String url = "";
            JSONObject jsondata = new JSONObject();
            Credentials credentials = DatabaseHandler.getInstance(context).getRecord();
            if (credentials == null) {
                Log.e(TAG, "credentials is null");
                return;
            }
            // A secure flag of exactly 1 selects https, and any other value selects http. new URL
            // throws on a malformed host or port, and the catch below then ends the update.
            if (credentials.getSecureFlag() == 1) {
                String server = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort();
                url = server + MyConstants.UPDATE_DEVICE_IP;
                this.url = new URL(url);
            } else {
                String server = "http://" + credentials.getAppIp() + ":" + credentials.getAppPort();
                url = server + MyConstants.UPDATE_DEVICE_IP;
                this.url = new URL(url);
            }
            jsondata.put("li", credentials.getLi());
            jsondata.put("deviceId",MyApplication.getInstance().getDeviceId(context));

            JSONObject plainPayloadJSON = new JSONObject();
            plainPayloadJSON.put("ip", ip);
            plainPayloadJSON.put("ipType", iPtype);

            // bssidFlag is 1 on Wi-Fi and 2 otherwise; on mobile, bssid and ssid are still the ""
            // defaults.
            if (isWifiConnected) {
                plainPayloadJSON.put("bssid", bssid);
                plainPayloadJSON.put("ssid", ssid);
                plainPayloadJSON.put("bssidFlag", 1);
            } else {
                plainPayloadJSON.put("bssid", bssid);
                plainPayloadJSON.put("ssid", ssid);
                plainPayloadJSON.put("bssidFlag", 2);
            }

            String json_payload_plain = plainPayloadJSON.toString();
            Log.e("json_payload_plain", json_payload_plain);

            KeyGeneration keyGeneration = new KeyGeneration();
            // A fresh 16-character random key per request: a key derived from it by
            // CryptLib.SHA256 encrypts the payload, and the raw key travels RSA-encrypted with the
            // stored public key.
            String ranKey_gen = LckRandom.createLckPass(16, null);
            CryptLib cryptLib = new CryptLib();
            String wncrypt_ranKey = CryptLib.SHA256(ranKey_gen, 32);
            String payload = cryptLib.encrypt(json_payload_plain, wncrypt_ranKey);
            jsondata.put("payload", payload);
            Log.e("payload", payload);
            byte[] byte_challengeResponse_rng = keyGeneration.RSAEncrypt(ranKey_gen, credentials.getPublicKey());
            // NO_WRAP keeps the Base64 on one line, so no newline ends up inside the query string.
            String challengeResponse = Base64.encodeToString(byte_challengeResponse_rng, Base64.NO_WRAP);
            jsondata.put("challengeResponse", challengeResponse);
            Log.e("challengeResponse", challengeResponse);

            if (url.isEmpty()) {
                Log.e(TAG, "url field is coming empty");
                return;
            }

            // The same fields li, deviceId, payload and challengeResponse go both into the URL
            // query string and, through execute, into the POST body.
            url = url + getPostDataString(jsondata);
            GenericAsync async = new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String result) {

                    try {
                        // The constant string is on the left, so a null result does not throw
                        // here; both null and failure leave the alarm set and the preferences
                        // untouched.
                        if (context.getString(R.string.failedtoconnect).equalsIgnoreCase(result)) {
                            Log.e(TAG, "");

                        } else if (result == null) {


                        } else {

                            // Any reply that contains "success" anywhere counts as success.
                            if (result.contains("success")) {
                                SampleAlarmReceiver.getInstance().cancelAlarm(context);

                                // commit writes synchronously; saving the pair makes the next
                                // ipMethod run see these values as last known and skip reporting.
                                context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().
                                        putString(context.getString(R.string.publicip), publicIP).commit();
                                context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().
                                        putString(context.getString(R.string.privateip), privateIP).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false, credentials.getSecureFlag() == 1, true);
            // execute uses the default serial executor, unlike the lookup in runAsync.
            async.execute(jsondata.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces "?k1=v1&k2=v2" with keys and values URL-encoded as UTF-8, in the order the JSON key
     * iterator gives them; an empty object yields "". For example {"li":"a b"} becomes "?li=a+b".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            // value.toString() turns a nested JSON object into its JSON text before encoding.
            Object value = params.get(key);
            {

                if (first) {
                    result.append("?");
                    first = false;
                } else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        }
        Log.e("params", result.toString());
        return result.toString();
    }


}
