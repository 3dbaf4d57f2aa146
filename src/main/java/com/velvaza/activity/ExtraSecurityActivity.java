/*
 * Shows an incoming access request (user, app, IP, location, time) read from a JSON intent extra,
 * and lets the user accept it, deny it, or mark the current Wi‑Fi network as trusted. bundleLogic
 * parses the extra into fields and a NotificationModel, then settingValuesinViews fills the views;
 * this runs again for each new intent. Accept and deny pass checkValuesAvailable and a
 * confirmation dialog. When the show_scanner_popup preference is set, accept and trust add a
 * fingerprint step whose result reaches showConfirmation through fingCallback or onActivityResult.
 * The myDec field carries the pending action across that step. runAsync sends an encrypted
 * decision to the server named in the stored record, while trusting goes through IPlogic with the
 * model.
 */
package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.dialog.Progress;
import com.velvaza.interfaces.FingByteCallback;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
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

import org.json.JSONObject;

/**
 * Implements FingByteCallback so that fingerprint results and the current FingerPrintUtils
 * instance are reached through fingCallback and getFingPrintUtils.
 */
public class ExtraSecurityActivity extends MyAppcompatActivity implements View.OnClickListener, FingByteCallback {
     private  Context context;
     private TextView mTxtUserName;
     private TextView mTxtAppName;
     private TextView mTxtIp;
     private TextView mTxtDeviceIp;
     private TextView mTxtCountryName;
     private TextView mTxtDateTime;
     private TextView mTxtAccessMail;
     private TextView mTxtNeedHelp;
     private RelativeLayout mRlNo;
     private RelativeLayout mRlYes;
     /**
      * Filled from the intent JSON by bundleLogic, then replaced in settingValuesinViews by the
      * user text of each stored credential, joined with commas.
      */
     private String name="";
     private String organisation="";
     /**
      * Trimmed and stripped of one leading and one trailing comma before display; sent as the "ip"
      * value by runAsync and passed to IPlogic by trustNetworkLogic.
      */
     private String ipaddress="";
     private String locaddress="";
     private String date="";
     private String time="";
     private String appname="";
     private String appID="";
     private NotificationModel Model;
     private Credentials cred;
     private NotificationModel model=null;
     private DatabaseHandler dbh;
     private static final String SHOW_EXTRA_SEC_DIALOG       = "extrasecuritydialog";
     /**
      * Pending action to resume after fingerprint or PIN verification: SHOW_EXTRA_SEC_DIALOG for
      * accept, TRUST_NETWORK for trust; showConfirmation branches on it.
      */
     private              String myDec                       = "";
     private              boolean ischecked                  =false;
     private              int appStatus                      = -2;
     RelativeLayout checkBox;
    /**
     * Set by the last accept or deny tap and read later by the confirmation dialog and by
     * showConfirmation, so it must be set before either runs.
     */
    public boolean acceptance=false;
    private String TAG = getClass().getSimpleName();
    private FingerPrintUtils fingerPrintUtils;
    /**
     * DENY and ACCEPT are sent as the "decision" value; TRUST_NETWORK and PROMPT are never sent by
     * this class, and TRUST_NETWORK only marks myDec.
     */
    public final String DENY = "deny";
    public final String ACCEPT = "accept";
    public final String PROMPT = "prompt";
    public final String  TRUST_NETWORK = "trust_network";
    ImageView img_right_tool;
    TextView tv_left_tool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_security);
        context=this;
        // Views must be bound before bundleLogic, because settingValuesinViews writes straight
        // into them.
        findViewsByIds();
        setUptoolbar();
        bundleLogic();
    }

    private void setUptoolbar(){
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        // credentials is inherited from MyAppcompatActivity; a back arrow appears only when at
        // least one stored credential exists, otherwise the left item has no icon and a tap on it
        // does nothing.
        if(credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtraSecurityActivity.this.onBackPressed();
                }
            });
        } else{
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes bundleLogic read the new extra; otherwise getIntent would still return
        // the first intent and the screen would keep the old request.
        setIntent(intent);
        bundleLogic();
    }

    @Override
    public void onClick(View v) {
        // Accept and deny differ only in the acceptance flag. The mail and help views are also
        // registered with this listener but have no case, so taps on them do nothing.
        switch (v.getId()){
            case R.id.rel_accept_btn:
                if (!checkValuesAvailable()) {

                } else {
                    acceptance = true;
                    // Even after checkValuesAvailable passes, no dialog opens without an internet
                    // connection; only a toast is shown.
                    if (AuthPushUtil.getInstance().isConnectingToInternet(context))
                        acceptDenyInfo(acceptance);
                    else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.rel_deny_btn:
                if (!checkValuesAvailable()) {

                } else {
                    acceptance = false;
                    if (AuthPushUtil.getInstance().isConnectingToInternet(context))
                        acceptDenyInfo(acceptance);
                    else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public void findViewsByIds(){
        mTxtUserName     =  findViewById(R.id.txt_user);
        mTxtAppName      =  findViewById(R.id.txt_appname);
        mTxtIp           =  findViewById(R.id.txt_ip);
        mTxtDeviceIp     =  findViewById(R.id.txt_device_ip);
        mTxtCountryName  =  findViewById(R.id.txt_country);
        mTxtDateTime     =  findViewById(R.id.txt_date_time);
        mTxtAccessMail   =  findViewById(R.id.txt_access_mail);
        mTxtAccessMail.setOnClickListener(this);
        mTxtNeedHelp     =  findViewById(R.id.txt_help);
        mTxtNeedHelp.setOnClickListener(this);
        mRlNo            =  findViewById(R.id.rel_deny_btn);
        mRlNo.setOnClickListener(this);
        mRlYes           =  findViewById(R.id.rel_accept_btn);
        mRlYes.setOnClickListener(this);
        // This layout serves as the trust‑network trigger; checkBox attaches its click handler.
        checkBox   = findViewById(R.id.checkbox);

                    checkBox();

    }
    private void bundleLogic() {
        try {
            context=this;
            // A missing extra, malformed JSON, or a missing User, IP, appId, Date or AppName key
            // throws into the catch. settingValuesinViews is then skipped and, on a first parse,
            // model stays null.
            String notificationDetails = getIntent().getStringExtra("Notification_Details");
            JSONObject json = new JSONObject(notificationDetails);

            name = json.getString("User") != null ? json.getString("User") : "";
            ipaddress = json.getString("IP") != null ? json.getString("IP") : "";
            appID = json.getString("appId") != null ? json.getString("appId") : "";
            StringBuilder builder = new StringBuilder();
            // city and country are optional. With both, e.g. Lyon and France, locaddress becomes
            // "Lyon,France"; with only city it is "Lyon,"; with neither it is empty, which
            // checkValuesAvailable rejects.
            if( json.optString("city") != null && !json.optString("city").isEmpty())
                builder.append(json.optString("city")+",");
            if( json.optString("country") != null && !json.optString("country").isEmpty())
                builder.append(json.optString("country"));
            if(builder.toString() != null)
                locaddress = "" + builder.toString();
            if(json.getString("Date") != null)
            {
            date = json.getString("Date");
            // The value stored in date and in the model is the output of
            // Utilities.convertDateTime, not the raw JSON text.
            date = Utilities.convertDateTime(date );}
            if(json.getString("AppName") != null)
                appname = json.getString("AppName");

            // A new model is built for each parsed intent and later handed to IPlogic by
            // trustNetworkLogic; organisation is still empty here because this class only ever
            // trims it.
            model = new NotificationModel();
            model.setAppId(appID);
            model.setAppName(appname);
            model.setDate(date);
            model.setUser(name);
            model.setOrganization(organisation);
            model.setMyloc(locaddress);
            model.setiP(ipaddress);
            model.setIP(ipaddress);


            settingValuesinViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void settingValuesinViews() {
        name= name.trim();
        // The parsed User value is dropped and name is rebuilt from the stored credentials, e.g.
        // two credentials give "a,b". With no credentials it stays empty, and checkValuesAvailable
        // then refuses accept and deny with "No Name".
        name = "";
        if(credentials!=null)
            for (int i=0; i<credentials.size(); i++) {
                if (name.isEmpty()) {
                    name= MyApplication.getInstance().getUserText(context,credentials.get(i).getUserxml());
                } else {
                    name = name + "," + MyApplication.getInstance().getUserText(context,credentials.get(i).getUserxml());
                }
        }
        organisation= organisation.trim();
        ipaddress=ipaddress.trim();
        if(ipaddress.startsWith(",")){
            if(ipaddress.length() > 1)
                ipaddress = ipaddress.substring(1);
            else
                ipaddress = "";
        }
        if(ipaddress.endsWith(",")){
            if(ipaddress.length() > 1)
                ipaddress =ipaddress.substring(0, ipaddress.length()-1);
            else
                ipaddress = "";
        }
        date= date.trim();
        mTxtUserName.setText(name);
        mTxtAppName.setText(appname);
        mTxtDeviceIp.setText(ipaddress);
        mTxtCountryName.setText(locaddress);
        mTxtDateTime.setText(date);
    }

    private void acceptDenyInfo(boolean myDec){
        if (myDec){
            // Both outcomes open the same dialog, which reads the acceptance field to choose its
            // message and action.
            showDialogforAcceptance();
        }else {
            showDialogforAcceptance();
        }
    }

    private void showDialogforAcceptance(){
        final CustomDialog dialog= new CustomDialog(context, 2);
        dialog.show();
        dialog.getmTvTitle().setText("");
        if(acceptance)
            dialog.getmTvMsg().setText("Are you sure you want to access  your email?");
        else
            dialog.getmTvMsg().setText("Are you sure you don't want to access  your email?");
        dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                if (acceptance) {
                    // With the show_scanner_popup preference set, accepting first opens the
                    // fingerprint scanner and resumes in showConfirmation through myDec; otherwise
                    // ACCEPT is sent at once. Deny never goes through the scanner.
                    if (getSharedPreferences("sp", MODE_PRIVATE).getBoolean(getString(R.string.show_scanner_popup), false)) {
                        myDec = SHOW_EXTRA_SEC_DIALOG;
                        fingerPrintUtils = new FingerPrintUtils(context);
                        fingerPrintUtils.openFingerScanner();
                    } else {
                        showDialogextraSecurity();
                    }
                } else {
                    runAsync(acceptance,DENY);
                }
            }
        });
        dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Sends the ACCEPT decision, either directly from the dialog or from showConfirmation after
     * verification.
     */
    private void showDialogextraSecurity(){

        runAsync(acceptance,ACCEPT);

    }

    /**
     * The parameter myDec shadows the field, so both the "decision" value and the ACCEPT check in
     * the callback use the string passed in, not the pending action.
     */
    private void runAsync(boolean acceptance,String myDec){
        try {
            // Server host, port, scheme flag and public key all come from the single record
            // returned by DatabaseHandler; if there is none, nothing is sent and only a log line
            // is written.
            Credentials cred = DatabaseHandler.getInstance(context).getRecord();
            if (cred == null) {
                Log.e(TAG, "credentials is null");
                return;
            }
            JSONObject json3 = new JSONObject();
            json3.put("decision", myDec);
            json3.put("ip",ipaddress);
            String payloadJson = json3.toString();

            Log.e(TAG, payloadJson);

            KeyGeneration kg = new KeyGeneration();
            // Hybrid encryption: a 16‑character random password is hashed with SHA‑256 into a
            // 32‑character key, and that key encrypts the decision JSON with CryptLib.
            String randomPassword = LckRandom.createLckPass(16, null);
            String key = CryptLib.SHA256(randomPassword, 32);
            CryptLib _crypt = new CryptLib();
            String payload = _crypt.encrypt(payloadJson,key);
            Log.e("payload", payload);
            // The random password itself is RSA‑encrypted with the record's public key and
            // Base64‑encoded without line breaks, so it can travel as challengeResponse.
            byte encryptedJsonKeyByte[] = kg.RSAEncrypt(randomPassword, cred.getPublicKey());
            String encryptedJsonKey = Base64.encodeToString(encryptedJsonKeyByte, Base64.NO_WRAP);


            String myurl = "";
            // A secure flag of 0 selects http and 1 selects https; any other value leaves the URL
            // empty, and the method returns without sending.
            if (cred.getSecureFlag() == 0) {
                myurl = "http://" + cred.getAppIp() + ":" + cred.getAppPort() + MyConstants.UPDATE_DECESION_IP;
            }
            if (cred.getSecureFlag() == 1) {
                myurl = "https://" + cred.getAppIp() + ":" + cred.getAppPort() + MyConstants.UPDATE_DECESION_IP;
            }
            ErrorLogger.logInfo(TAG, "doInBackground", myurl);
            if (myurl.isEmpty()) {
                return;
            }
            JSONObject json4 = new JSONObject();
            json4.put("challengeResponse", encryptedJsonKey);
            json4.put("payload", payload);
            json4.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            // The challenge, payload and device id travel in the URL query string built by
            // getPostDataString; the body passed to GenericAsync is only the empty object "{}".
            myurl = myurl + MyApplication.getInstance().getPostDataString(json4);

            JSONObject jObj = new JSONObject();

            final iPcallBack _callback = new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    // Responses are checked in order: the app‑wide validationCheck, then the
                    // connect‑failure string, then exact server error texts, and only after those
                    // the success and timeout checks.
                    if (!MyApplication.getInstance().validationCheck(context, response)) {
                        return;
                    }
                     if (response.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                        Toast.makeText(context, R.string.failedtoconnect, Toast.LENGTH_SHORT).show();
                        return;
                     }
                    try {
                        // These texts are compared ignoring case, so each must match the whole
                        // response. Each shows activation_not_completed and leaves the activity
                        // open.
                        if (response.equalsIgnoreCase("Please enter username")
                                || response.equalsIgnoreCase("Please enter Application Name")
                                || response.equalsIgnoreCase("device id is empty")
                                || response.equalsIgnoreCase("Please enter challenge")
                                || response.equalsIgnoreCase("Decryption failed")
                                || response.equalsIgnoreCase("Get Request Not Allowed")
                                || response.equalsIgnoreCase("error")
                                || response.equalsIgnoreCase("default/exception")) {
                            Toast.makeText(context, getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (response.equalsIgnoreCase("User is not associated to PushToken")) {
                            Toast.makeText(context, getString(R.string.not_associated_user), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (response.equalsIgnoreCase("Device not registered")) {
                            Toast.makeText(context, getString(R.string.device_not_registered), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // contains means any response text including "success" counts as success.
                        // ACCEPT then opens the chooser before the activity closes; a response
                        // matching none of the checks leaves the activity open with no message.
                        if (response.contains("success")) {
                            Toast.makeText(context, getString(R.string.updatedec_success), Toast.LENGTH_SHORT).show();
                            if(myDec.equalsIgnoreCase(ACCEPT))
                                MyApplication.getInstance().openChooser(context);
                            ExtraSecurityActivity.this.finish();
                        } else if (response.contains("RequestTimeOut")) {
                            Toast.makeText(context, getString(R.string.req_timeout), Toast.LENGTH_SHORT).show();
                            ExtraSecurityActivity.this.finish();

                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            };

            // The https flag given to GenericAsync is derived from the scheme chosen above.
            new GenericAsync(context, myurl, _callback, true, myurl.startsWith("https"), true).execute(jObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Trusting is offered only on Wi‑Fi. On another connected network a toast appears instead, and
     * with no active network the tap is ignored.
     */
    public void checkBox(){
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo net = connManager.getActiveNetworkInfo();
                if (net != null && net.isConnected()) {
                    if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                        openDialogTrustNet();
                    }else{

                        Toast.makeText(context,"You are already in secure location",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void openDialogTrustNet() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddr = wifiInfo.getMacAddress();
        String bssid = "";
        if (wifiInfo.getBSSID() != null)
            bssid = wifiInfo.getBSSID();
        // getSSID reports the name in double quotes, so "\"HomeNet\"" is shown as HomeNet; a value
        // of two characters or fewer is left unchanged.
        String ssid = "";
        if (wifiInfo.getSSID() != null)
            ssid = wifiInfo.getSSID();
        // strip the surrounding quotes of the SSID
        if (!ssid.isEmpty() && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);

        final CustomDialog dialog= new CustomDialog(context, 2);
        dialog.show();
        dialog.getmTvTitle().setText("Alert!");
        dialog.getmTvMsg().setText("Do you want to trust "+ssid+" as your trusted network?");
        dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)
                    dialog.dismiss();
                dialogTrustNetworkLogic();

            }
        });
        dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)
                    dialog.dismiss();
            }
        });



    }

    /**
     * Uses the same preference gate as accept: with the scanner enabled, TRUST_NETWORK is parked
     * in myDec until verification calls back; otherwise trusting starts immediately.
     */
    private void dialogTrustNetworkLogic() {
        if (getSharedPreferences("sp", MODE_PRIVATE).getBoolean(getString(R.string.show_scanner_popup), false)) {
            myDec = TRUST_NETWORK;
            fingerPrintUtils = new FingerPrintUtils(context);
            fingerPrintUtils.openFingerScanner();
        } else {
            trustNetworkLogic();
        }
    }

    /**
     * Continues the pending action stored in myDec once verification has passed.
     *
     * @param fingByte Byte received from the fingerprint scanner.
     */
    public void showConfirmation(byte[] fingByte) {
        // fingByte is never read, and PIN results pass null. If myDec holds neither marker, e.g.
        // still empty, the else branch sends that string as the decision along with the current
        // acceptance flag.
        if (myDec.equalsIgnoreCase(TRUST_NETWORK))
            trustNetworkLogic();
        else if (myDec.equalsIgnoreCase(SHOW_EXTRA_SEC_DIALOG)) {
            showDialogextraSecurity();
        }
        else {
            runAsync(acceptance, myDec);
        }
    }

    private void trustNetworkLogic(){


        // The progress dialog is dismissed in the callback on every response and in the null‑model
        // branch, so it never stays open after a reply.
        final Progress progressDialogTrans=new Progress(context);
        progressDialogTrans.show();
        iPcallBack callback=new iPcallBack() {
            @Override
            public void myIpCallBack(String response) {

                if(progressDialogTrans!=null)
                    progressDialogTrans.dismiss();
                if(!  MyApplication.getInstance().validationCheck(context, response)){
                    return;
                }

                // Here success always opens the chooser, unlike runAsync where only ACCEPT does;
                // any other response leaves the activity open.
                if(response!=null) {
                    if(response.contains("success")){
                        Toast.makeText(context,getString(R.string.updatedec_success),Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().openChooser(context);
                        ExtraSecurityActivity.this.finish();
                    }else if (response.contains("RequestTimeOut")) {
                        Toast.makeText(context, getString(R.string.req_timeout), Toast.LENGTH_SHORT).show();
                        ExtraSecurityActivity.this.finish();
                    }

                }

            }
        };
        // model is null only when no intent has ever been parsed far enough to build it, and then
        // the user sees "Invalid Data" and no request is sent.
        if(model!=null){
            IPlogic ip=new IPlogic(getApplicationContext());
            ip.updateIp("" +ipaddress, 1, 0, callback, model);
        }else {
            progressDialogTrans.dismiss();
            Toast.makeText(context,"Invalid Data",Toast.LENGTH_SHORT).show();
        }




    }

    /**
     * When no scanner has been opened yet, a new FingerPrintUtils is returned but not stored, so
     * repeated calls each get a different instance.
     */
    public FingerPrintUtils getFingerPrintUtils() {
        if (fingerPrintUtils != null) {
            return fingerPrintUtils;
        } else
            return new FingerPrintUtils(context);
    }
    /**
     * Checks run in order and stop at the first failure with its own toast: network type, name,
     * IP, location, then the date text already shown in the view. With no active network the first
     * check passes.
     */
    private boolean checkValuesAvailable(){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo net = connManager.getActiveNetworkInfo();
        if (net != null && net.isConnected()) {
            // A Wi‑Fi connection passes this check and falls through to the field checks.
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {

            }else{
                Toast.makeText(context,"You are already in secure location",Toast.LENGTH_SHORT).show();
                return false;

            }
        }
        if(name.isEmpty()){
            Toast.makeText(context,"No Name",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(ipaddress.isEmpty()){
            Toast.makeText(context,"No IP",Toast.LENGTH_SHORT).show();
            return false;
        }

        if(locaddress.isEmpty()){
            Toast.makeText(context,"No Location",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mTxtDateTime.getText().toString().isEmpty()){
            Toast.makeText(context,"No Date Time",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                if (requestCode == SetPin.CHECKPINREQUESTCODE) {
                   showConfirmation(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fingCallback(byte[] byteFingerPrint) {
        showConfirmation(byteFingerPrint);
    }

    @Override
    public FingerPrintUtils getFingPrintUtils() {
        return getFingerPrintUtils();
    }
}
