/*
 * Shows one push sign-in request and sends the user's accept or deny answer back to the server.
 * onCreate fills the views from the JSON string in the "Notification_Details" extra and opens the
 * stored credentials record. Accept sends status 1 at once, while deny first asks for confirmation
 * in a dialog and then sends status 0. acceptDenyInfo proves the answer by RSA-encrypting the
 * notification key plus "_Accept" or "_Deny" with the stored public key. It then sends that value
 * as challengeResponse in a fire-and-forget request, and the response is ignored.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.Utilities;
import com.velvaza.utils.encryption.KeyGeneration;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationActivity extends MyAppcompatActivity implements View.OnClickListener {

    /**
     * Only the views that getIntentDate fills or onClick listens to are looked up in
     * findViewsByIds.
     */
    private TextView mTxtUserName, mTxtAppName, mTxtIp, mTxtDeviceId, mTxtCountryName, mTxtDateTime, mTxtAccessMail, mTxtNeedHelp;
    private RelativeLayout mRlNo, mRlYes;
    private NotificationModel Model;
    private Credentials cred;
    /**
     * Holds the last status sent: 1 for accept, 0 for deny, and -2 until the user answers.
     */
    private int appStatus = -2;
    public boolean acceptance = false;
    TextView tv_left_tool;
    ImageView img_right_tool;
    private DatabaseHandler dbh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Must run before getIntentDate, which writes into these views; it also sets dbh, which
        // acceptDenyInfo reads later.
        findViewsByIds();
        getIntentDate();
        setUptoolbar();

    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);


        // credentials comes from the base activity. The back arrow and back action appear only
        // when it holds at least one entry.
        if (credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);


            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            // A no-op listener replaces any earlier one, so tapping the blank left slot does
            // nothing.
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void findViewsByIds() {
        dbh = DatabaseHandler.getInstance(context);
        cred = dbh.getRecord();
        mTxtUserName = findViewById(R.id.txt_name);
        mTxtAppName = findViewById(R.id.txt_appname);
        mTxtIp = findViewById(R.id.txt_ip);
        mTxtDeviceId = findViewById(R.id.txt_device_id);
        mTxtCountryName = findViewById(R.id.txt_country);
        mTxtDateTime = findViewById(R.id.txt_date_time);
        mTxtAccessMail = findViewById(R.id.txt_access_mail);

        mTxtNeedHelp = findViewById(R.id.txt_help);
        mTxtNeedHelp.setOnClickListener(this);

        mRlNo = findViewById(R.id.rel_deny_btn);
        mRlNo.setOnClickListener(this);

        mRlYes = findViewById(R.id.rel_accept_btn);
        mRlYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_accept_btn:
                // An accept tap with no connection only shows a toast, so nothing is sent and
                // appStatus keeps its previous value.
                if (authPushUtil.isConnectingToInternet(context)) {
                    appStatus = 1;
                    acceptDenyInfo(appStatus);
                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rel_deny_btn:
                // Deny is never sent straight from the tap; it is sent only from the dialog's OK
                // button below.
                final CustomDialog dialog = new CustomDialog(this, 2);
                dialog.show();
                dialog.getmTvTitle().setText("");
                dialog.getmTvMsg().setText(getResources().getString(R.string.dailog_three_sub_heading));

                dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Connectivity is checked again at OK time, since the dialog may stay open
                        // while the network changes.
                        if (authPushUtil.isConnectingToInternet(context)) {
                            appStatus = 0;
                            acceptDenyInfo(appStatus);
                        } else {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;

            case R.id.txt_help:
                Intent i = new Intent(NotificationActivity.this, HelpActivity.class);
                startActivity(i);
                break;
        }


    }

    private void getIntentDate() {
        Gson gson = new Gson();
        // The extra is a JSON form of NotificationModel; fields missing from it stay null and are
        // shown as empty text below.
        Model = gson.fromJson(getIntent().getStringExtra("Notification_Details"), NotificationModel.class);
        mTxtUserName.setText(Model.getUser() != null ? Model.getUser() : "");
        mTxtAppName.setText(Model.getAppName() != null ? Model.getAppName() : "");
        mTxtIp.setText(Model.getIP() != null ? Model.getIP() : "");
        // Joins city and country with a comma and no space. For example, "Paris" and "France" give
        // "Paris,France", only a country gives "France", and only a city gives "Paris,".
        mTxtCountryName.setText((Model.getCity() != null && !Model.getCity().isEmpty() ? Model.getCity() + "," : "") + (Model.getCountry() != null && !Model.getCountry().isEmpty() ? Model.getCountry() : ""));
        // convertDateTime runs twice, once for the null test and once for the text; a null result
        // shows as empty.
        mTxtDateTime.setText(Utilities.convertDateTime(Model.getDate()) != null ? Utilities.convertDateTime(Model.getDate()) : "");

    }

    private void acceptDenyInfo(int appStatus) {
        String hash = "";
        // The record is read again at send time so the latest stored server address and public key
        // are used.
        cred = dbh.getRecord();
        if (TextUtils.isEmpty(Model.getUser()) || TextUtils.isEmpty(Model.getAppName())
                || TextUtils.isEmpty(Model.getDate())) {

            // With no user, app name or date there is nothing valid to answer, so the saved
            // notification data is set to null and no request is made.
            AuthPushUtil.saveNotificationData(context, null);
        } else {
            KeyGeneration keyGeneration = new KeyGeneration();
            try {
                // The suffix binds the decision to the key: status 1 gives key + "_Accept", and
                // any other value gives key + "_Deny".
                String status = (appStatus == 1) ? "_Accept" : "_Deny";
                hash = Base64.encodeToString(keyGeneration.RSAEncrypt(Model.getKey() + status, cred.getPublicKey()), Base64.NO_WRAP);

            } catch (Exception e) {
                e.printStackTrace();
            }


            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(cred.getAppIp());
            arrayList.add(cred.getAppPort());
            arrayList.add(cred.getUsrName());
            arrayList.add(cred.getAppId());
            arrayList.add(hash);

            try {
                // A secure flag of 1 selects https; every other value falls back to http.
                String scheme = (cred.getSecureFlag() == 1) ? "https://" : "http://";
                String url_auth = scheme + cred.getAppIp() + ":" + cred.getAppPort() +
                        "/mfid/requestSession_pushToken2.action?" + "appname=" + cred.getAppId()
                        + "&username=" + cred.getUsrName()
                        + "&challengeResponse=" + java.net.URLEncoder.encode(hash, "UTF-8") +
                        "&ip=" + Model.getIP() + "&deviceId=" + MyApplication.getInstance().getDeviceId(NotificationActivity.this);
                new GenericAsync(context, url_auth,
                        new iPcallBack() {
                            @Override
                            public void myIpCallBack(String serverResponse) {

                            }
                        }, true, url_auth.startsWith("https"),true).execute(new JSONObject().toString());
            } catch (Exception e) {
            }
        }


    }
}
