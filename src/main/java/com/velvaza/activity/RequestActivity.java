/*
 * Shows an incoming login request carried as JSON in the launching intent and lets the user
 * approve or deny it, then sends the encrypted decision to the server named in the saved
 * credentials. bundleLogic runs on create and on every new intent: it fills the labels from the
 * parsed NotificationModel, reads the device's local IP and fetches a public IP on a worker
 * thread, tinting an icon green when either matches the request's IP and red otherwise. Accept
 * either sends at once or, when a preference is set, opens the fingerprint scanner, whose callback
 * or a PIN result reaches showConfirmation. The field appStatus carries the decision between these
 * steps and is read by the response handler and saveLogInfo.
 */
package com.velvaza.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.database.RemoteDao;
import com.velvaza.interfaces.FingByteCallback;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.Logs;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.ErrorLogger;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.Utilities;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.velvaza.utils.fingerprint.FingerPrintUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves both as click listener for the accept and deny buttons and as the FingByteCallback
 * through which fingerprint results come back.
 */
public class RequestActivity extends MyAppcompatActivity implements View.OnClickListener, FingByteCallback {

    private TextView mTxtName, mTxtAppName, mTxtIp, mTxtCountry,
            mTxtDateTime;
    private TextView mTxtDeviceId;
    private RelativeLayout mRlAcceptBtn, mRlDenyBtn;
    /**
     * Saved credentials record: the public-IP lookup URL, server address, port, secure flag and
     * public key all come from here.
     */
    private Credentials cred;
    /**
     * Request parsed from the intent extra; if parsing fails, later calls on it throw and are
     * caught by the surrounding try blocks.
     */
    private NotificationModel Model;
    private DatabaseHandler dbh;
    private TextView text;
    private TextView denyApproveText;
    /**
     * 1 means accept, 0 deny, -1 timed out; -2 is the starting value and the value saveLogInfo
     * restores.
     */
    private int appStatus = -2;
    ImageView denyAppImg;
    /**
     * Set true only by the accept button and never set back to false here; showConfirmation reads
     * it to choose accept or deny after the fingerprint or PIN step.
     */
    public boolean acceptance = false;
    /**
     * Base64 of the RSA-encrypted session key, sent to the server as "challenge".
     */
    String encrankey = "";
    /**
     * Local IP of the active mobile or Wi-Fi network; stays empty if neither type is connected on
     * the first call.
     */
    String ipAdd = "";

    /**
     * Builds the IP label text: the local IP first, then "," and the public IP once the lookup
     * returns. Recreated by getJsonData on each bundleLogic.
     */
    StringBuilder stringBuilder;
    /**
     * IP reported by the request itself, compared against the local and public IPs to pick the
     * icon tint.
     */
    String ip = "";
    FingerPrintUtils fingerPrintUtils;
    /**
     * Created on the worker thread but bound to the main looper, so handleMessage runs on the UI
     * thread and may touch views.
     */
    Handler handler2;


    TextView tv_left_tool;
    ImageView img_right_tool, img_ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // Views must be looked up before bundleLogic, which writes to them and may click the
        // buttons.
        findViewByIDS();
        setUptoolbar();
        bundleLogic();

    }

    private void setUptoolbar() {


        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);


        // With no stored credentials the back arrow is hidden and taps on it do nothing; otherwise
        // it navigates back.
        if (credentials == null || credentials.size() == 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);

            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();

                }
            });
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent inside bundleLogic read the new request instead of
        // the one that first launched the activity.
        setIntent(intent);
        bundleLogic();
    }

    private void findViewByIDS() {
        dbh = DatabaseHandler.getInstance(context);
        // This record is the one getPublicIp uses for its lookup URL; acceptDenyInfo reads a fresh
        // copy.
        cred = dbh.getRecord();
        mTxtName = findViewById(R.id.txt_name);
        mTxtAppName = findViewById(R.id.txt_app_name);
        mTxtIp = findViewById(R.id.txt_ip);
        mTxtDeviceId = findViewById(R.id.txt_device_id);
        mTxtCountry = findViewById(R.id.txt_country);
        mTxtDateTime = findViewById(R.id.txt_date_time);

        mRlAcceptBtn = findViewById(R.id.rel_accept_btn);
        mRlAcceptBtn.setOnClickListener(this);
        mRlDenyBtn = findViewById(R.id.rel_deny_btn);
        img_ip = findViewById(R.id.img_ip);
        mRlDenyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_accept_btn:
                // Recorded before branching so showConfirmation, reached later through the
                // fingerprint or PIN flow, knows the user chose accept.
                acceptance = true;
                SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
                // The key is a string resource; the default false means accept sends straight away
                // without a scanner.
                boolean b = sp.getBoolean(getString(R.string.show_scanner_popup), false);
                if (b) {
                    fingerPrintUtils = new FingerPrintUtils(context);
                    fingerPrintUtils.openFingerScanner();
                } else {
                    appStatus = 1;
                    acceptDenyInfo(1);
                }
                break;
            case R.id.rel_deny_btn:
                // Deny checks connectivity before sending; the accept path does not check here.
                if (authPushUtil.isConnectingToInternet(context)) {
                    appStatus = 0;
                    acceptDenyInfo(0);
                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void getJsonData() {
        try {
            stringBuilder = new StringBuilder();
            // The extra holds the request as JSON; if it is absent or malformed, Model may be left
            // null and the next call throws, leaving the remaining labels unset.
            String jsonData = getIntent().getStringExtra("Notification_Details");
            Model = new Gson().fromJson(jsonData, NotificationModel.class);
            String lName = "";
            if (Model.getUser() != null) {
                lName = Model.getUser();
            }
            mTxtName.setText(MyApplication.getInstance().getUserText(context, lName));
            mTxtAppName.setText(Model.getAppName() != null ? Model.getAppName() : "");
            // Empty when the request has no IP, so no non-empty local or public IP will match it.
            ip = Model.getIP() != null ? Model.getIP() : "";


            mTxtDeviceId.setText(Model.getIP() != null ? Model.getIP() : "");
            // Joins city and country with a comma: "Paris" and "France" give "Paris,France", an
            // empty city gives "France", and a city alone gives "Paris,".
            mTxtCountry.setText((Model.getCity() != null && !Model.getCity().isEmpty() ? Model.getCity() + "," : "") +
                    (Model.getCountry() != null && !Model.getCountry().isEmpty() ? Model.getCountry() : ""));
            // A null conversion result leaves the label empty.
            mTxtDateTime.setText(Utilities.convertDateTime(Model.getDate()) != null ? Utilities.convertDateTime(Model.getDate()) : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bundleLogic() {
        try {
            // getJsonData must run first because it creates stringBuilder and sets ip, both of
            // which initActivity and the public-IP handler use.
            getJsonData();
            initActivity();

            // Today's date with no separators is the preference key; once a success is saved under
            // it, later calls that day skip the fetch, and a failed fetch leaves it empty so the
            // next bundleLogic retries.
            String todaysdate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
            String systemIpText = MyApplication.getInstance().getSharedPrefString(todaysdate, context);

            if (systemIpText.isEmpty()) {
                MyApplication.getInstance().getAssociatedUsers(context, new iPcallBack() {
                    @Override
                    public void myIpCallBack(String myIpCallBack) {
                        if (myIpCallBack.equalsIgnoreCase("success")) {
                            MyApplication.getInstance().saveSharedPrefString(todaysdate, todaysdate, context);
                        }
                    }
                });
            }

            // Notification action buttons arrive as intent actions; performClick runs the same
            // onClick as a tap, then every notification of the app is cleared.
            if (getIntent() != null && getIntent().getAction() != null) {
                if (getIntent().getAction().equalsIgnoreCase(MyConstants.ACCEPT_ACTION)) {
                    mRlAcceptBtn.performClick();
                    NotificationManager notificationManager = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                } else if (getIntent().getAction().equalsIgnoreCase(MyConstants.DENY_ACTION)) {
                    mRlDenyBtn.performClick();
                    NotificationManager notificationManager = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initActivity() {
        try {
            // check network type wifi or mobile data
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when the device has no active network, which takes the no-internet branch.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if ((networkInfo != null) && (networkInfo.isConnected())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ipAdd = IPlogic.getIpfromNetwork();
                    ipAdd = ipAdd.trim();
                    // do stuff for mobile data
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // do stuff for wifi
                    ipAdd = IPlogic.getIPfromWifi(getApplicationContext());
                    ipAdd = ipAdd.trim();
                } else {
                    Toast.makeText(context, "Connected to wrong network", Toast.LENGTH_SHORT).show();
                }
            } else {
                // no active network connection
                Toast.makeText(context, context.getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            }

            // Only a non-empty local IP is shown and compared, ignoring case; the public-IP result
            // may later replace this tint.
            if (ipAdd != null && ipAdd.length() > 0) {
                stringBuilder.append(ipAdd);
                mTxtIp.setText(stringBuilder);
                // check and vrify ip address
                if (ip.equalsIgnoreCase(ipAdd)) {
                    ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_color)));

                } else {
                    ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_color)));
                }

            }
            // Called whatever the network outcome, so the public lookup is still tried when no
            // local IP was found.
            getPublicIp();
        } catch (Exception e) {
            ErrorLogger.logInfo(TAG, "initActivity", "activity");
        }
    }

    public void getPublicIp() {

        // The HTTP lookup runs off the main thread; results return to the UI through handler2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler2 = new Handler(getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        Bundle bd = inputMessage.getData();
                        // The key "message" matches the one threadMsg puts in the bundle.
                        String ReceivedMsg = (String) bd.getSerializable("message");
                        if (ReceivedMsg != null && !ReceivedMsg.isEmpty()) {
                            try {
                                String pubip = ReceivedMsg.trim();
                                if (ipAdd != null && ipAdd.length() > 0) {

                                    stringBuilder.append("," + pubip);
                                    // check and vrify ip address
                                    if (ip.equalsIgnoreCase(pubip) || ip.equalsIgnoreCase(ipAdd)) {

                                        ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_color)));
                                    } else {
                                        ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_color)));
                                    }

                                } else {
                                    // Without a local IP the label shows the public IP alone and
                                    // only it is compared.
                                    if (pubip != null && pubip.length() > 0) {

                                        stringBuilder.append(pubip);

                                        // check and vrify ip address
                                        if (ip.equalsIgnoreCase(pubip)) {

                                            ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_color)));
                                        } else {
                                            ImageViewCompat.setImageTintList(img_ip, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_color)));
                                        }
                                    } else {
                                        stringBuilder.append("");

                                    }
                                }
                                String lStringBuilder = stringBuilder.toString();
                                if (lStringBuilder.startsWith(",")) {
                                    if (lStringBuilder.length() > 1) {
                                        lStringBuilder = lStringBuilder.substring(1);
                                    } else {
                                        lStringBuilder = "";
                                    }
                                }

                                if (lStringBuilder.endsWith(",")) {
                                    if (lStringBuilder.length() > 1) {
                                        lStringBuilder = lStringBuilder.substring(0, lStringBuilder.length() - 1);
                                    } else {
                                        lStringBuilder = "";
                                    }
                                }
                                mTxtIp.setText(lStringBuilder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }  // on handle message ends here
                };

                RemoteDao remoteDao = new RemoteDao();
                String res;
                // An empty lookup URL ends the thread with no lookup, leaving the label with the
                // local IP only.
                String URL = cred.getPi();
                if (URL.isEmpty()) {
                    return;
                }
                // The scheme prefix picks the HTTPS or plain HTTP post method.
                if(URL.startsWith("https"))
                    res =   remoteDao.postDataFromHttps(context,URL,null);
                else
                    res = remoteDao.postDataFromHttp(context, URL, null);

                ErrorLogger.logInfo(TAG, "doInBackground", URL);
                try {
                    // The response is read as JSON whose "query" field holds the public IP; a
                    // missing field yields an empty string that threadMsg ignores, and non-JSON
                    // throws and is caught.
                    JSONObject pubPojo = new JSONObject(res);
                    String pubIp = "";
                    if (pubPojo.has("query")) {
                        pubIp = pubPojo.getString("query");
                    }
                    threadMsg(pubIp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ends the looper prepared at the start of this thread.
                Looper.myLooper().quit();
            }
        }).start();
    }


    // sub method of get public ip address
    private void threadMsg(String pubip) {
        // Only a non-empty IP is posted, so an empty lookup result changes nothing on screen.
        if (!pubip.equals(null) && !pubip.equals("")) {
            Message msg = handler2.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", pubip);
            msg.setData(bundle);
            handler2.sendMessage(msg);
        }
    }
    private void acceptDenyInfo(final int acceptDenyStatus) {
        // Re-read so the server address, port, flag and key reflect the latest saved record.
        cred = dbh.getRecord();
        try {
            // An empty user, app name or date clears the saved notification data and sends
            // nothing; a null field throws and also returns without sending.
            if (Model.getUser().equalsIgnoreCase("") ||
                    Model.getAppName().equalsIgnoreCase("") ||
                    Model.getDate().equalsIgnoreCase("")) {
                AuthPushUtil.saveNotificationData(context, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            int credFlag = cred.getSecureFlag();
            String str = "http://";
            // A secure flag of 1 selects https; any other value keeps http.
            if (credFlag == 1) {
                str = "https://";
            }
            JSONObject finalJson = new JSONObject();
            JSONObject AcceptDeny = new JSONObject();
            AcceptDeny.put("username", Model.getUser());
            AcceptDeny.put("ip", Model.getIP());
            AcceptDeny.put("appId", Model.getAppId());
            AcceptDeny.put("key", Model.getKey());

            try {
                // The decision text comes from appStatus: 1 gives "Accept", any other value
                // "Deny".
                if (appStatus == 1)
                    AcceptDeny.put("decision", "Accept");
                else
                    AcceptDeny.put("decision", "Deny");
            } catch (Exception e) {
                e.printStackTrace();
            }

            KeyGeneration keyGen = new KeyGeneration();
            // Hybrid encryption: a random 16-character key is hashed with CryptLib.SHA256 to 32
            // characters to encrypt the JSON, and the raw key is RSA-encrypted with the server's
            // public key.
            String key = LckRandom.createLckPass(16, null);
            CryptLib _crypt = new CryptLib();
            String payloadKey = CryptLib.SHA256(key, 32);
            String enc = _crypt.encrypt(AcceptDeny.toString(), payloadKey);
            byte[] encryptKey = keyGen.RSAEncrypt(key, cred.getPublicKey());

            // NO_WRAP keeps the Base64 on one line so it can travel as a single parameter value.
            encrankey = Base64.encodeToString(encryptKey, Base64.NO_WRAP);

            finalJson.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            finalJson.put("payload", enc);
            finalJson.put("challenge", encrankey);

            ArrayList<String> values = new ArrayList<>();
            values.add(cred.getAppIp());
            values.add(cred.getAppPort());
            values.add(cred.getUsrName());
            values.add(cred.getAppId());
            values.add(encrankey);
            String URL = str + cred.getAppIp() + ":" + cred.getAppPort() +
                    MyConstants.ACCEPTDENY;
            URL = URL + MyApplication.getInstance().getPostDataString(finalJson);
            GenericAsync mGenericAsync = new GenericAsync(context, URL, new iPcallBack() {
                @Override
                public void myIpCallBack(String mResponse) {
                    try {
                        // Success is recognised by substring; the toast and log row follow
                        // appStatus, and any unrecognised reply is shown to the user as text.
                        if (MyApplication.getInstance().validationCheck(context, mResponse)) {
                            if (mResponse.contains("Success") && appStatus == 1) {
                                Toast.makeText(context, "Login Approved", Toast.LENGTH_SHORT).show();
                                saveLogInfo("" + Model.getKey());

                                onBackPressed();
                            } else if (mResponse.contains("Success") && appStatus == 0) {
                                Toast.makeText(context, "Login Denied", Toast.LENGTH_SHORT).show();
                                saveLogInfo("" + Model.getKey());
                                onBackPressed();
                            } else if (mResponse.contains("RequestTimeOut")) {
                                Toast.makeText(context, "Request TimeOut", Toast.LENGTH_SHORT).show();
                                // appStatus stays -1 here because saveLogInfo is not called, so
                                // showConfirmation will not send again while it holds that value.
                                appStatus = -1;
                                onBackPressed();
                            } else {
                                Toast.makeText(context, mResponse, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, true, URL.startsWith("https"), true);
            // The request body is an empty JSON object; the data travels in the URL.
            mGenericAsync.execute(new JSONObject().toString());

        } catch (Exception exc) {
            // Any failure while building or encrypting the request shows a try-later message and
            // sends nothing.
            Toast.makeText(context, R.string.tryLater, Toast.LENGTH_SHORT).show();
        }
    }

    private void showMsg() {
        try {
            // Clears the saved notification data; a failure is only logged by its message.
            AuthPushUtil.saveNotificationData(context, null);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    void saveLogInfo(String key) {

        // A request whose IP is the literal "System IP" writes no log row, but appStatus is still
        // reset below.
        if (ip.equalsIgnoreCase("System IP")) {

        } else {
            // The row is filled from the request and updated in the database by the given key,
            // with the final decision as its result.
            Logs log = new Logs();
            log.setUsrName(Model.getUser());
            log.setAppName(Model.getAppName());
            log.setOrgName(Model.getOrganization());
            log.setOrgnlTime(Model.getDate());
            log.setRankey(Model.getKey());
            log.setAppId(Model.getAppId());
            log.setUsrLoc(Model.getCountry());
            log.setUsrResult(appStatus);
            log.setIpAdd(Model.getIP());
            log.setUsrQuery("");
            log.setFormatedDT(Utilities.convertDate(Model.getDate()));

            DatabaseHandler.getInstance(context).update(log, key, appStatus);
        }
        // Restores the starting value so a later decision starts clean.
        appStatus = -2;
    }


    public void  showConfirmation(byte[] authentication) {

        // Entry point after the fingerprint or PIN step; acceptance picks accept or deny, and a
        // value of -1 blocks sending.
        if (acceptance) {
            if (appStatus != -1) {
                appStatus = 1;
                acceptDenyInfo(1);
            }
        } else {
            if (appStatus != -1) {
                appStatus = 0;
                acceptDenyInfo(0);
            }
        }
    }

    public FingerPrintUtils getFingerPrintUtils() {
        // When no scanner was opened a new instance is returned each call without being stored.
        if (fingerPrintUtils != null) {
            return fingerPrintUtils;
        } else {
            return new FingerPrintUtils(context);
        }
    }

    @Override
    public void fingCallback(byte[] bytes) {
        showConfirmation(bytes);
    }

    @Override
    public FingerPrintUtils getFingPrintUtils() {
        return getFingerPrintUtils();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A successful PIN check with this request code counts as confirmation, the same as a
            // fingerprint callback.
            if (resultCode == RESULT_OK && requestCode == SetPin.CHECKPINREQUESTCODE) {
                showConfirmation(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
