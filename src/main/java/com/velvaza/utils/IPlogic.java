/*
 * Finds the device's current private and public IPv4 addresses and, when they differ from the last
 * ones saved in the "sp" preferences, sends the new address to the server encrypted. The
 * constructor takes a snapshot of connectivity, connection type and the stored Credentials, so an
 * instance reflects the network as it was at creation. ipMethod gets the private address from WiFi
 * or from the network interfaces, runAsync fetches the public address, and updateIp posts it.
 * Results reach the caller only through sendResult.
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
import com.velvaza.model.NotificationModel;
import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * The IP update of IpLogicOnlyService with a callback. ipMethod reports one of the codes that
 * MyApplication.updateipCallBackLogic handles: success_1, success_0, no_ipchange,
 * exception_occured, no_internet, starting_alarm, or the server's own text.
 */
public class IPlogic {
    String TAG = this.getClass().getSimpleName();
    Context context;
    /**
     * Set once in the constructor, so this instance does not see a network change that happens
     * later.
     */
    private boolean isConnectingtoInternet = false;
    /**
     * False unless the constructor found an active WiFi network. It decides both where the private
     * address comes from and how the public address is compared.
     */
    private boolean isWifiConnected;
    Credentials credentialsGlobal;
    /**
     * lastpublicIP and lastprivateIp are the addresses saved after the last successful update.
     * privateIP and publicIP are the ones found in this run, and updateIp saves them on success.
     */
    private String lastpublicIP, lastprivateIp, privateIP = "", publicIP = "";
    /**
     * Filled only over WiFi, so over mobile data they are sent as "".
     */
    String ssid = "", bssid = "";
    /**
     * Each ipMethod or updateIp call replaces it, so a result goes to the most recent caller.
     */
    iPcallBack callBack;

    public IPlogic(Context context) {
        this.context = context;
        isConnectingtoInternet = isNetworkAvailable(context);
        if (isConnectingtoInternet) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            // Reached only after isNetworkAvailable saw a connected network. Any type other than
            // WiFi, such as mobile data, counts as not WiFi.
            isWifiConnected = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        // Null when no record exists, and ipMethod then reports exception_occured.
        credentialsGlobal = DatabaseHandler.getInstance(context).getRecord();
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            // Requires a network that is already connected, not one that is still connecting.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first IPv4 address of a non-loopback interface (the mobile data address), or "".
     */
    public static String getIpfromNetwork() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // interfaces is null when the device has none.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    // The system decides the interface order, so when several interfaces have
                    // addresses, the first one listed wins.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The address the WiFi connection gave this device in dotted form, or "" when there is none.
     */
    public static String getIPfromWifi(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = manager.getConnectionInfo().getIpAddress();
            // An address of 0 means WiFi has not assigned one yet.
            if (ip == 0) {
                return "";
            }
            // the int holds the address in little-endian byte order
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void ipMethod(iPcallBack callBack) {
        this.callBack = callBack;
        try {
            // Stops before any lookup when the constructor saw no connection.
            if (isConnectingtoInternet == false) {
                Log.e(TAG, "no internet connection");
                sendResult("no_internet");
                return;
            }
            if (credentialsGlobal == null) {
                Log.e(TAG, "No Valid Credentials");
                sendResult("exception_occured");
                return;
            }

            // Both default to "", so on a first run, with nothing saved, any valid address counts
            // as a change.
            lastpublicIP =
                    context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(context.getString(R.string.publicip), "");
            lastprivateIp =
                    context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(context.getString(R.string.privateip), "");

            // Over WiFi the private address is not compared with the saved one, and the public
            // address decides. Over mobile data an unchanged private address is enough to stop and
            // cancel the retry alarm.
            if (isWifiConnected) {
                // The assignment inside the condition keeps the address in privateIP for the later
                // comparison and for saving.
                if (Utilities.isIpAddress(privateIP = getIPfromWifi(context))) {
                    runAsync();    // now check public ip
                } else {
                    Log.e("No Valid Ip", "No valid Ip ie" + privateIP);
                    sendResult("exception_occured");
                }
            } else {
                if (Utilities.isIpAddress(privateIP = getIpfromNetwork())) {
                    if (privateIP.equalsIgnoreCase(lastprivateIp)) {
                        // Cancelled because nothing needs sending, which ends any retries from
                        // SampleAlarmReceiver.
                        SampleAlarmReceiver.getInstance().cancelAlarm(context);
                        sendResult("no_ipchange");
                    } else {
                        runAsync();   // now check public ip
                    }
                } else {
                    Log.e("No Valid Ip", "No valid Ip ie" + privateIP);
                    sendResult("exception_occured");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult("exception_occured");
        }
    }

    /**
     * Asks the credential's public-IP service (a JSON reply whose "query" is the address) and
     * sends the address to the server when it changed.
     */
    private void runAsync() {
        // The lookup URL is credentialsGlobal.getPi(), and a null or empty value ends the run.
        String url = credentialsGlobal.getPi();
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "public ip url is empty");
            sendResult("exception_occured");
            return;
        }

        GenericAsync async = new GenericAsync(context, url, new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {
                try {
                    // The failure replies are matched against string resources first, so they
                    // never reach the JSON parser.
                    if (result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                        startAlarm();
                        return;
                    }
                    if (result.equalsIgnoreCase(context.getString(R.string.nointernet))) {
                        sendResult("no_internet");
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with no "query" or a null one is a failure. A reply that is not JSON
                    // throws in the constructor above and lands in the catch.
                    if (!jsonObject.has("query") || jsonObject.isNull("query")) {
                        Log.e(TAG, "no public ip in " + result);
                        sendResult("exception_occured");
                        return;
                    }
                    publicIP = jsonObject.getString("query").trim();
                    if (!Utilities.isIpAddress(publicIP)) {
                        Log.e("No Valid Public Ip", "No valid Ip ie" + publicIP);
                        sendResult("exception_occured");
                        return;
                    }

                    if (!isWifiConnected) {
                        updateIp(publicIP, 1, 2, callBack, null);
                    } else if (publicIP.equalsIgnoreCase(lastpublicIP)) {
                        Log.e(TAG, "cancelling alarm");
                        SampleAlarmReceiver.getInstance().cancelAlarm(context);
                        sendResult("no_ipchange");
                    } else if (publicIP.equalsIgnoreCase(privateIP)) {
                        //same ip
                        updateIp(publicIP, 1, 1, callBack, null);
                    } else {
                        // different ip
                        updateIp(publicIP, 0, 1, callBack, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult("exception_occured");
                }
            }
        }, false, url.startsWith("https"), true);

        // Runs on the thread pool rather than AsyncTask's serial executor, with an empty JSON
        // object as the body.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject().toString());
    }

    /**
     * Sends ip to /mfid/requestSession_updateDeviceIpNew.action.
     *
     * @param iPtype    1 when the address is the device's own (mobile data, or WiFi whose public
     *                  and private addresses match, or a network the user trusts), 0 otherwise
     * @param bssidFlag sent as "bssidFlag": 1 for an update over WiFi, 2 over mobile data; the
     *                  "trust network" request of ExtraSecurityActivity sends 0
     * @param model     the notification whose network is trusted, or null for the device's own
     *                  IP update. With a model the server's text goes back as it is; without one
     *                  a success saves the addresses and reports success_&lt;iPtype&gt;, and an
     *                  unreachable server starts the retry alarm (starting_alarm).
     */
    public void updateIp(String ip, final int iPtype, int bssidFlag, iPcallBack callBack, final NotificationModel model) {
        // Replacing the callback sends this request's result to this caller, including when
        // updateIp is called directly.
        this.callBack = callBack;
        if (isConnectingtoInternet == false) {
            Log.e(TAG, "no internet connection");
            sendResult("no_internet");
            return;
        }
        try {
            // Credentials are read again from DatabaseHandler rather than taken from
            // credentialsGlobal.
            Credentials credentials = DatabaseHandler.getInstance(context).getRecord();
            if (credentials == null) {
                Log.e(TAG, "credentials is null");
                sendResult("exception_occured");
                return;
            }
            String url;
            // A secure flag of 1 picks https, and the same test is passed on to GenericAsync.
            if (credentials.getSecureFlag() == 1) {
                url = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.UPDATE_DEVICE_IP;
            } else {
                url = "http://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.UPDATE_DEVICE_IP;
            }

            // getSSID usually returns the network name wrapped in double quotes, and it is sent as
            // returned.
            if (isWifiConnected) {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                bssid = info.getBSSID() != null ? info.getBSSID() : "";
                ssid = info.getSSID() != null ? info.getSSID() : "";
            }

            JSONObject jsondata = new JSONObject();
            // li and deviceId go in clear, while the address and network details go only inside
            // the encrypted payload.
            jsondata.put("li", credentials.getLi());
            jsondata.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            JSONObject plainPayloadJSON = new JSONObject();
            plainPayloadJSON.put("ip", ip);
            plainPayloadJSON.put("ipType", iPtype);
            plainPayloadJSON.put("bssid", bssid);
            plainPayloadJSON.put("ssid", ssid);
            plainPayloadJSON.put("bssidFlag", bssidFlag);
            if (model != null) {
                plainPayloadJSON.put("appId", model.getAppId());
            }

            String json_payload_plain = plainPayloadJSON.toString();
            Log.e("json_payload_plain", json_payload_plain);

            // A fresh 16-character value from LckRandom is passed through CryptLib.SHA256 to make
            // the key that encrypts the payload. The value itself is RSA-encrypted with the
            // credential's public key and sent in Base64 as challengeResponse. NO_WRAP keeps the
            // Base64 text free of line breaks.
            KeyGeneration keyGeneration = new KeyGeneration();
            String ranKey_gen = LckRandom.createLckPass(16, null);
            CryptLib cryptLib = new CryptLib();
            String wncrypt_ranKey = CryptLib.SHA256(ranKey_gen, 32);
            String payload = cryptLib.encrypt(json_payload_plain, wncrypt_ranKey);
            jsondata.put("payload", payload);
            byte[] byte_challengeResponse_rng = keyGeneration.RSAEncrypt(ranKey_gen, credentials.getPublicKey());
            String challengeResponse = Base64.encodeToString(byte_challengeResponse_rng, Base64.NO_WRAP);
            jsondata.put("challengeResponse", challengeResponse);

            // jsondata goes into the URL through getPostDataString and is also handed to the task
            // below.
            url = url + MyApplication.getInstance().getPostDataString(jsondata);
            GenericAsync async = new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String result) {
                    try {
                        // With a model, even a success leaves the saved addresses and the alarm
                        // untouched, because this is a trust request and not the device's own
                        // update.
                        if (model != null) {
                            sendResult(result);
                        } else if (result.contains("success")) {
                            SampleAlarmReceiver.getInstance().cancelAlarm(context);

                            // commit writes synchronously, so the new addresses are stored before
                            // success is reported and before the next run reads them.
                            context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().
                                    putString(context.getString(R.string.publicip), publicIP).commit();
                            context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().
                                    putString(context.getString(R.string.privateip), privateIP).commit();
                            sendResult("success_" + iPtype);
                        } else if (result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                            startAlarm();
                        } else if (result.equalsIgnoreCase(context.getString(R.string.nointernet))) {
                            sendResult("no_internet");
                        } else {
                            sendResult(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendResult("exception_occured");
                    }
                }
            }, false, credentials.getSecureFlag() == 1, true);
            // Unlike the public-IP lookup, this runs on AsyncTask's default serial executor.
            async.execute(jsondata.toString());
        } catch (Exception e) {
            e.printStackTrace();
            sendResult("exception_occured");
        }
    }

    /**
     * The server could not be reached: SampleAlarmReceiver retries the update later.
     */
    private void startAlarm() {
        Log.e(TAG, "starting alarm");
        // setAlarm replaces any earlier alarm, so repeated connection failures keep a single
        // schedule.
        SampleAlarmReceiver.getInstance().setAlarm(context);
        sendResult("starting_alarm");
    }

    private void sendResult(String result) {
        // When no callback was given, the result is dropped.
        if (callBack != null) {
            callBack.myIpCallBack(result);
        }
    }
}
