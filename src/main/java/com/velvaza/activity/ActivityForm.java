/*
 * Runs license activation or revalidation in two steps: the user enters credentials, then a
 * six-digit code. Submitting the form starts a fixed chain of calls. getPublicKey fetches the
 * server's RSA key and creates a random session key. getAppId loads the application list.
 * submitLogic and then mPostUserData send the encrypted credentials to request the code. The
 * session key (mRandKey), its RSA-encrypted form (encrankey), MyServerPublicKey, appIdModel and
 * successModel are shared by these steps, so each step depends on the ones before it having
 * finished. Submitting the code sends the QR data from the last response to HandleXMLData, whose
 * result decides whether the app moves to HomeActivity.
 */
package com.velvaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.AppIdModel;
import com.velvaza.model.AppList;
import com.velvaza.model.Credentials;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.CheckPermissionSms;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.GetAccountPermission;
import com.velvaza.utils.HandleXMLData;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.chaos.view.PinView;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows one of two panels at a time, the user-info form or the code-entry panel. The panels are
 * swapped by setOtpVisibility and onBackPressed. Button clicks and spinner selection are handled
 * by this activity itself.
 */
public class ActivityForm extends MyAppcompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText mEtName;
    private EditText mEtPassWd;
    private EditText mEtServerUrl;
    private RelativeLayout mRlSubmitBtn;
    private RelativeLayout mRlOtpSubmitBtn;
    private Spinner mSpnAppIds;
    private AppIdModel appIdModel;
    /**
     * Set from the spinner position and stays -1 for the placeholder row; mPostUserData works out
     * the appId it sends by matching names instead.
     */
    private int mAppId = -1;
    /**
     * A 16-character random session key. CryptLib.SHA256(mRandKey, 32) is the key that encrypts
     * each request and decrypts each response. It is replaced in getPublicKey and on the QR path,
     * so a response must be decrypted while the key that built its request is still current.
     */
    private String mRandKey = "";
    /**
     * Base64 (NO_WRAP) of mRandKey encrypted with the server's RSA public key, sent as the
     * "challenge" field so the server can recover the session key.
     */
    private String encrankey = "";
    private RelativeLayout mRlUserInfo;
    private RelativeLayout mRlOtpLayout;
    private PinView pinView;
    private String payLoad = "";
    /**
     * Reassigned for each request, and the response callbacks read this field rather than a local
     * copy.
     */
    private CryptLib cryptLib = null;
    /**
     * The most recently decoded server response. The OTP panel is only shown after a "success"
     * response sets it, so the code-submit branch can call getQrCode on it.
     */
    private SuccessModel successModel;
    private Object decrpytActiResponse;
    private TextView mTxtResendOtp;
    ImageView img_right_tool;
    TextView tv_left_tool;

    /**
     * Read from the intent's "bundle" extra. It keeps its previous value when the extra is absent.
     * It selects the heading text and skips account sync. It is also passed to HandleXMLData and
     * to the QR activity.
     */
    private boolean isUpdate = false;
    /**
     * Fills the pin view with the "SMS" extra of a local broadcast whose action is "OTP". It is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("OTP")) {
                pinView.setText(intent.getStringExtra("SMS"));
            }
        }
    };
    private TextView mTxt_heading;
    TextView tv_otp_heading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        findViewsByIds();
        // The permission result arrives in onRequestPermissionsResult, which syncs the account
        // when the get-account request is granted.
        new CheckPermissionSms(context, this).checkPermission();

        setUptoolbar();
        bundleLogic();
        PreferenceManager preferenceManager = new PreferenceManager(ActivityForm.this);
        // Runs only on the first launch that already has stored credentials; setting the agreement
        // flag keeps it from running again.
        if (!preferenceManager.isLicenceAgreementDone() && credentials.size() > 0) {
            MyApplication.getInstance().checkUpgradeTest(context);
            preferenceManager.setLicecenseAgreement(true);

            MyApplication.getInstance().emptyDeviceID(context);
        }
    }

    /**
     * Shows a working back arrow only when stored credentials exist. Otherwise the icon is cleared
     * and taps do nothing, because there is no earlier screen to return to.
     */
    private void setUptoolbar() {

        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);


        if (credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //nothing
                }
            });

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that bundleLogic reads the extras of the new intent instead
        // of the old one.
        setIntent(intent);
        setUptoolbar();
        bundleLogic();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_submit_btn:
                if (validateUserInPut()) {
                    // Stored globally because every later URL in the chain, from the public-key
                    // fetch onward, is built from MyConstants.SERVER_IP.
                    MyConstants.SERVER_IP = mEtServerUrl.getText().toString();
                    getPublicKey();
                }
                break;
            case R.id.rl_submit_otp_btn:

                // An empty pin is ignored. The OTP panel is only visible after successModel is
                // set, so it is non-null here.
                if (!pinView.getText().toString().equals("")) {
                    // Hides the resend link and schedules it to reappear 30 seconds later, so the
                    // code cannot be re-requested right after a submit.
                    if (mTxtResendOtp.getVisibility() == View.VISIBLE) {
                        mTxtResendOtp.setVisibility(View.GONE);
                        setVisibleResendOtp();
                    }
                    String usrOtp = pinView.getText().toString();

                    // When the first tag of the stored QR data is empty, that QR data goes
                    // straight to HandleXMLData. Otherwise its value is first exchanged with the
                    // server through mPostQRCodeData.
                    if (getQrCodeData(successModel.getQrCode()).equalsIgnoreCase("")) {
                        new HandleXMLData(this, new iPcallBack() {
                            @Override
                            public void myIpCallBack(String response) {
                                activationLogic(response);
                            }
                        }, usrOtp, isUpdate,MyServerPublicKey).execute(successModel.getQrCode());

                    } else {
                        try {
                            // A new session key replaces the old one here, so the reply to
                            // mPostQRCodeData is decrypted with this key. MyServerPublicKey was
                            // set earlier by getPublicKey.
                            mRandKey = LckRandom.createLckPass(16, null);
                            KeyGeneration keyGeneration = new KeyGeneration();
                            byte[] encRn = keyGeneration.RSAEncrypt(mRandKey,MyServerPublicKey);
                            String encrpytRn = Base64.encodeToString(encRn, Base64.NO_WRAP);
                            encrankey = encrpytRn;
                            mPostQRCodeData(encrpytRn, getQrCodeData(successModel.getQrCode()), usrOtp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                        }
                    }
                }
                break;
            case R.id.txt_resend_otp:
                try {
                    // Re-sends the same username and password under the current mRandKey and
                    // encrankey. appIdModel is set by then, because the link only appears after
                    // getAppId has run.
                    mPostUserData(mEtName.getText().toString(), mEtPassWd.getText().toString(), mAppId, "", appIdModel.getNic_app());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Both the "success" result and the security-parameter update message open HomeActivity with a
     * cleared task, so Back cannot return to this form. Any other result leaves the screen as it
     * is.
     */
    private void activationLogic(String flag) {
        if (flag.equalsIgnoreCase("success")) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (flag.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Encrypts the QR header value with the session-key hash and sends it with the challenge and
     * qrCodeStatus=true. It decrypts the reply into successModel. On "success" it passes the
     * reply's own QR code to HandleXMLData; on any other status it shows the status text as a
     * toast.
     */
    private void mPostQRCodeData(String encrypRn, String qrCode, final String usrOpt) {
        try {
            cryptLib = new CryptLib();
            String text = cryptLib.encrypt(qrCode, CryptLib.SHA256(mRandKey, 32));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payload", text);
            jsonObject.put("challenge", encrypRn);
            jsonObject.put("qrCodeStatus", true);

            // The parameters travel in the URL query built by getPostDataString; the request body
            // is only an empty JSON object.
            String url = MyConstants.SERVER_IP + MyConstants.GET_GENERIC_QRCODE + MyApplication.getInstance().getPostDataString(jsonObject);

            new GenericAsync(context, url.trim(), new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {

                    try {
                        // An empty reply or the failed-to-connect text is reported without
                        // attempting decryption.
                        if (response.isEmpty() || response.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                        } else {
                            String akRespJson = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                            successModel = new Gson().fromJson(akRespJson, SuccessModel.class);

                            if (successModel.getStatus().equalsIgnoreCase("success")) {

                                new HandleXMLData(activity, new iPcallBack() {
                                    @Override
                                    public void myIpCallBack(String response) {
                                        activationLogic(response);
                                    }
                                }, usrOpt, isUpdate,MyServerPublicKey).execute(successModel.getQrCode());
                            } else {
                                Toast.makeText(activity, successModel.getStatus(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                    }
                }
            }, true, url.startsWith("https"), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the QR XML through authPushUtil and takes the first "data" element. It reads three
     * child values whose tag names come from the xmlDataTwo string array. Only the value for the
     * first tag name is returned.
     */
    private String getQrCodeData(String genericQr) {
        String key = "";
        String keysign = "";
        String headerdecrp = "";
        Document doc = authPushUtil.getDomElement(genericQr);
        NodeList n_dataList = doc.getElementsByTagName("data");
        String xmlTags[];
        xmlTags = context.getResources().getStringArray(R.array.xmlDataTwo);
        Element e_startData = (Element) n_dataList.item(0);
        headerdecrp = authPushUtil.getValue(e_startData, xmlTags[0]);
        key = authPushUtil.getValue(e_startData, xmlTags[1]);
        keysign = authPushUtil.getValue(e_startData, xmlTags[2]);
        return headerdecrp;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the list that includes the placeholder, so position 0 yields -1.
        mAppId = appIdModel.getAppList().get(i).getAppId();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Lists each entry's domain app name. Row 0 is the "Select Application" placeholder, drawn in
     * a fixed color and disabled so it cannot be chosen from the dropdown.
     */
    public class SpinnerAdapter extends BaseAdapter {
        ArrayList<AppList> appList;
        private AppIdModel appIdModel;

        public SpinnerAdapter(AppIdModel appIdModel) {
            this.appIdModel = appIdModel;
            this.appList = appIdModel.getAppList();
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_item_spinner, null);
            TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(appList.get(position).getDomainAppName());
            if (position == 0) {
                textView.setTextColor(Color.parseColor("#868686"));
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void bundleLogic() {
        // Every new intent starts on the user-info panel.
        setOtpVisibility(false);

        try {
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                isUpdate = bundle.getBoolean(MyConstants.isUpdate, false);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (isUpdate) {

            mTxt_heading.setText("PLEASE ENTER YOUR EMAIL AND PASSWORD TO REVALIDATE YOUR LICENSE");
        } else {
            mTxt_heading.setText("PLEASE ENTER YOUR EMAIL AND PASSWORD TO ACTIVATE YOUR LICENSE");

        }

        if (!MyApplication.getInstance().showFields(context)) {
            mEtServerUrl.setVisibility(View.VISIBLE);
        } else {
            Credentials crdnt = MyApplication.getInstance().getCurrentCredentials(context);
            String serverIp = (crdnt.getSecureFlag() == 0) ? "http://" + crdnt.getAppIp() + ":" + crdnt.getAppPort() : "";
            serverIp = (crdnt.getSecureFlag() == 1) ? "https://" + crdnt.getAppIp() + ":" + crdnt.getAppPort() : serverIp;
            mEtServerUrl.setText(serverIp);
            mEtServerUrl.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and attaches listeners. The spinner stays hidden even though it has a
     * selection listener. The "have QR code" link passes isUpdate on to RegisterActivityUsingQR.
     */
    public void findViewsByIds() {
        mRlUserInfo = findViewById(R.id.rl_user_info);
        mRlOtpLayout = findViewById(R.id.rl_otp_layout);
        tv_otp_heading = findViewById(R.id.txt_headd);
        mEtName = findViewById(R.id.et_name);
        mEtPassWd = findViewById(R.id.et_passwd);
        mTxtResendOtp = findViewById(R.id.txt_resend_otp);
        mTxtResendOtp.setOnClickListener(this);
        mEtServerUrl = findViewById(R.id.et_server_url);
        mRlSubmitBtn = findViewById(R.id.rl_submit_btn);
        pinView = findViewById(R.id.pinView);
        mRlSubmitBtn.setOnClickListener(this);

        mRlOtpSubmitBtn = findViewById(R.id.rl_submit_otp_btn);
        mRlOtpSubmitBtn.setOnClickListener(this);

        mSpnAppIds = findViewById(R.id.spn_app_id);

        mSpnAppIds.setVisibility(View.GONE);
        mTxt_heading = findViewById(R.id.txt_head);

        mSpnAppIds.setOnItemSelectedListener(this);

        mRlSubmitBtn.setOnClickListener(this);
        findViewById(R.id.tv_haveqrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(MyConstants.isUpdate, isUpdate);
                MyApplication.getInstance().intentTransaction(context, RegisterActivityUsingQR.class, bundle);
            }
        });

    }

    /**
     * Checks name, then password, then server URL. Only emptiness is tested, and only the first
     * empty field gets focus and an error.
     */
    private boolean validateUserInPut() {
        if (mEtName.getText().toString().isEmpty() || mEtName.getText().length() < 1) {

            mEtName.requestFocus();
            mEtName.setError(getString(R.string.user_name));
            return false;
        } else if (mEtPassWd.getText().toString().isEmpty() || mEtPassWd.getText().length() < 1) {
            mEtPassWd.requestFocus();
            mEtPassWd.setError(getString(R.string.fill_passwd));
            return false;
        } else if (mEtServerUrl.getText().toString().isEmpty()) {
            mEtServerUrl.requestFocus();
            mEtServerUrl.setError(getString(R.string.server_ip_empty));
            return false;
        }
        return true;
    }

    /**
     * Empty until getPublicKey succeeds. After that it is used to RSA-encrypt session keys and is
     * passed to HandleXMLData.
     */
    String MyServerPublicKey ="";
    /**
     * Starts the activation chain. A response that passes validationCheck is split on commas, and
     * the last part is taken as the key. For example, "x,y,KEY" gives "KEY", and a reply with no
     * comma is used whole. A reply made only of commas splits to length 0, and the chain stops
     * there. Otherwise the method creates the session key, encrypts it, stores it in encrankey and
     * calls getAppId.
     */
    private void getPublicKey() {
        try {
            JSONObject jsonObject = new JSONObject();
            String url = MyConstants.SERVER_IP + MyConstants.GET_GENERIC_PUBLICKEY;
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {

                    try {
                        if (!MyApplication.getInstance().validationCheck(context, response)) return;

                        if (response.isEmpty() || response.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                        } else {
                            try {
                                String[] splitedResponse = response.split(",");
                                if (splitedResponse == null || splitedResponse.length == 0) {
                                    return;
                                }
                                mRandKey = LckRandom.createLckPass(16, null);
                                KeyGeneration keyGeneration = new KeyGeneration();
                                // the server public key is the last comma-separated part of the response
                                MyServerPublicKey = splitedResponse[splitedResponse.length - 1];
                                byte[] encRn = keyGeneration.RSAEncrypt(mRandKey, MyServerPublicKey);
                                String encrpytRn = Base64.encodeToString(encRn, Base64.NO_WRAP);
                                encrankey = encrpytRn;
                                getAppId(encrpytRn);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, true, (MyConstants.SERVER_IP.toLowerCase().startsWith("https")), true).execute(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends only the challenge and decrypts the reply with the session-key hash into appIdModel.
     * When a list is present, it fills the spinner. It then calls submitLogic even when the list
     * is missing.
     */
    private void getAppId(String encrpytRn) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("challenge", encrpytRn);
            String url = MyConstants.SERVER_IP + MyConstants.GET_NIC_APPLIST + MyApplication.getInstance().getPostDataString(jsonObject);
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {


                    try {
                        if (!MyApplication.getInstance().validationCheck(context, response)) return;

                        if (response.isEmpty() || response.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                        } else {
                            final CryptLib cryptLib = new CryptLib();
                            String json = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                            appIdModel = new Gson().fromJson(json, AppIdModel.class);
                            if (appIdModel.getAppList() != null) {
                                // The placeholder at index 0 shifts every server entry down by
                                // one, which is why the fallback in mPostUserData uses index 1.
                                appIdModel.getAppList().add(0, new AppList("Select Application", -1));
                                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(appIdModel);
                                mSpnAppIds.setAdapter(spinnerAdapter);
                            }
                            submitLogic();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                    }
                }
            }, true, (MyConstants.SERVER_IP.toLowerCase().startsWith("https")), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the account only for a new activation. A null appIdModel sends the chain back to the
     * key fetch. Otherwise the method records the username in MyConstants and posts the
     * credentials.
     */
    private void submitLogic() {
        if(!isUpdate) {
            MyApplication.getInstance().syncAccount(activity);
        }
        if (appIdModel == null) {
            getPublicKey();
        } else {
            MyConstants.userDomainName = mEtName.getText().toString();
            mPostUserData(mEtName.getText().toString(), mEtPassWd.getText().toString(), mAppId, "", appIdModel.getNic_app());
        }

    }


    /**
     * If the CryptLib constructor throws, the field keeps whatever it held before.
     */
    private void mPostUserData(String username, String password, int app, String text, String mSelectedAppName) {
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        int index = -1;

        // find the application whose name after the last '-' matches the selected one
        for (int i = 0; i < appIdModel.getAppList().size(); i++) {

            String appname = appIdModel.getAppList().get(i).getDomainAppName();
            if (appname.contains("-")) {
                appname = appname.substring(appname.lastIndexOf("-") + 1);
                appname = appname.trim();
                if (appname.equalsIgnoreCase(mSelectedAppName)) {
                    index = i;
                    break;
                }
            }

        }

        // Uses the matched entry's id. With no match, it uses the first server entry (index 1),
        // and it stays -1 when the list holds only the placeholder.
        int appId = -1;
        if (index != -1) {
            appId = appIdModel.getAppList().get(index).getAppId();
        } else if (appIdModel.getAppList().size() > 1) {
            appId = appIdModel.getAppList().get(1).getAppId();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("appId", appId);
            jsonObject.put("pwd", password);
            // The credentials JSON travels as one encrypted payload next to the challenge, so the
            // server must recover mRandKey to read it.
            payLoad = cryptLib.encrypt(jsonObject.toString(), CryptLib.SHA256(mRandKey, 32));
            Log.e("+++++***************", payLoad.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonO = new JSONObject();
            jsonO.put("payload", payLoad);
            jsonO.put("challenge", encrankey);

            String url = MyConstants.SERVER_IP + MyConstants.GET_NIC_QRCODE_FROM_OTP + MyApplication.getInstance().getPostDataString(jsonO);
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    try {
                        Log.e("++getQrCodeNew", response.toString());
                        // On "success", the resend link is hidden for 30 seconds and the code
                        // panel opens. Any other status is shown as a toast and the form stays.
                        if (!MyApplication.getInstance().validationCheck(context, response)) return;

                        String akRespJson = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                        successModel = new Gson().fromJson(akRespJson, SuccessModel.class);
                        if (successModel.getStatus().equalsIgnoreCase("success")) {
                            mTxtResendOtp.setVisibility(View.GONE);
                            setVisibleResendOtp();
                            setOtpVisibility(true);
                        } else {
                            Toast.makeText(activity, successModel.getStatus(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                    }
                }
            }, true, (url.toLowerCase().startsWith("https")), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * true swaps to the code panel with the mobile number in the heading when successModel is set.
     * It then clears the pin, uses six cells, upper-cases input, takes focus and forces the
     * keyboard open if it is not already accepting text. false shows the form again.
     */
    private void setOtpVisibility(boolean visibility) {
        if (visibility) {
            mRlUserInfo.setVisibility(View.GONE);
            mRlOtpLayout.setVisibility(View.VISIBLE);
            String str = "PLEASE ENTER SIX DIGIT CODE SENT TO ";
            str = (successModel != null) ? str + successModel.getMobileNo() : str;
            tv_otp_heading.setText(str);
            pinView.setText("");
            pinView.setItemCount(6);
            pinView.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // in capitals
            pinView.requestFocus();
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && !imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            mRlUserInfo.setVisibility(View.VISIBLE);
            mRlOtpLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        // From the code panel, Back returns to the form instead of leaving the activity.
        if (mRlUserInfo.getVisibility() == View.GONE) {
            mRlUserInfo.setVisibility(View.VISIBLE);
            mRlOtpLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request counts as granted only if every result is granted. Only the get-account
        // request code then triggers an account sync.
        if (grantResults.length > 0) {
            boolean permissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }
            }
            if (permissionGranted) {
                switch (requestCode) {
                    case GetAccountPermission.MY_PERMISSIONS_GETACCOUNT:
                        MyApplication.getInstance().syncAccount(activity);

                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause, so SMS codes are only filled in while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("OTP"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The posted task makes the resend link visible after 30000 ms, which is 30 seconds. Each call
     * posts its own delayed task.
     */
    private void setVisibleResendOtp() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTxtResendOtp.setVisibility(View.VISIBLE);
            }
        }, 30000);

    }
}
