package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.HandleXMLData;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Second step of the Domain ID activation. UserIDFragment opens it with the "bundle" extra holding
 * "isUpdate" and "successmodel" (the server's reply with MobileNo and QrCode, plus the user name,
 * password, application id and server public key typed or fetched before). The user types the
 * code sent to MobileNo; it is handed with the QR code to HandleXMLData, which activates (or
 * revalidates) the account. The code can be sent again after 30 seconds.
 */
public class ReceiveOTPActivity extends MyAppcompatActivity implements View.OnClickListener {
    TextView tv_left_tool;
    ImageView img_right_tool;
    private TextView mTxtOtpHeading;
    private EditText mEtOtp;
    private RelativeLayout mRlOtpSubmitBtn;
    private TextView mTxtResendOtp;

    private boolean isUpdate = false;
    private SuccessModel successModel;
    private String mRandKey = "";
    private CryptLib cryptLib = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_otp);
        findViewsByIds();
        setUptoolbar();
        bundleLogic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUptoolbar();
        bundleLogic();
    }

    private void setUptoolbar() {
        tv_left_tool = (TextView) findViewById(R.id.toolbar_left_tv);
        img_right_tool = (ImageView) findViewById(R.id.toolbar_center_img);

        // Back always returns to the Domain ID page this screen was opened from.
        tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
        tv_left_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void findViewsByIds() {
        mTxtOtpHeading = (TextView) findViewById(R.id.txt_receive_otp_head);
        mEtOtp = (EditText) findViewById(R.id.et_receive_otp);
        mRlOtpSubmitBtn = (RelativeLayout) findViewById(R.id.rl_receive_otp_submit);
        mTxtResendOtp = (TextView) findViewById(R.id.txt_receive_otp_resend);
        mRlOtpSubmitBtn.setOnClickListener(this);
        mTxtResendOtp.setOnClickListener(this);
    }

    private void bundleLogic() {
        try {
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (bundle != null) {
                    isUpdate = bundle.getBoolean(MyConstants.isUpdate, false);
                    String model = bundle.getString("successmodel");
                    if (model != null) {
                        successModel = new Gson().fromJson(model, SuccessModel.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showOtpPanel();
    }

    /**
     * Shows where the code was sent, clears the field and raises the keyboard. The resend link is
     * hidden and comes back after 30 seconds.
     */
    private void showOtpPanel() {
        String str = "PLEASE ENTER SIX DIGIT CODE SENT TO ";
        str = (successModel != null) ? str + successModel.getMobileNo() : str;
        mTxtOtpHeading.setText(str);
        mEtOtp.setText("");
        mEtOtp.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)}); // in capitals
        mEtOtp.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && !imm.isAcceptingText()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        mTxtResendOtp.setVisibility(View.GONE);
        setVisibleResendOtp();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_receive_otp_submit) {
            if (successModel != null && !mEtOtp.getText().toString().equals("")) {
                if (mTxtResendOtp.getVisibility() == View.VISIBLE) {
                    mTxtResendOtp.setVisibility(View.GONE);
                    setVisibleResendOtp();
                }
                String usrOtp = mEtOtp.getText().toString();
                new HandleXMLData(this, new iPcallBack() {
                    @Override
                    public void myIpCallBack(String response) {
                        activationLogic(response);
                    }
                }, usrOtp, isUpdate, successModel.getServerpublicKey()).execute(successModel.getQrCode());
            }
        } else if (id == R.id.txt_receive_otp_resend) {
            if (successModel != null) {
                resendOtp();
            }
        }
    }

    /**
     * HandleXMLData has already shown its own message for every failure; only a completed
     * activation or revalidation leaves this screen, for a fresh Home.
     */
    private void activationLogic(String flag) {
        if (flag.equalsIgnoreCase(context.getString(R.string.success))) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (flag.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Asks the server for a new code with the same user name, password and application as the
     * Domain ID page did, under a fresh session key wrapped with the server's public key. The
     * reply replaces MobileNo and QrCode; the values typed before are kept.
     */
    private void resendOtp() {
        try {
            cryptLib = new CryptLib();
            mRandKey = LckRandom.createLckPass(16, null);
            byte[] encRn = new KeyGeneration().RSAEncrypt(mRandKey, successModel.getServerpublicKey());
            String encrankey = Base64.encodeToString(encRn, Base64.NO_WRAP);

            JSONObject object = new JSONObject();
            object.put("username", successModel.getUsname());
            object.put("appId", Integer.parseInt(successModel.getAppID()));
            object.put("pwd", successModel.getPass());
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            String payLoad = cryptLib.encrypt(object.toString(), CryptLib.SHA256(mRandKey, 32));

            JSONObject jsonO = new JSONObject();
            jsonO.put("payload", payLoad);
            jsonO.put("challenge", encrankey);

            String url = MyConstants.SERVER_IP + MyConstants.GET_NIC_QRCODE_FROM_OTP + MyApplication.getInstance().getPostDataString(jsonO);
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    try {
                        Log.e("++getQrCodeNew", response.toString());
                        if (!MyApplication.getInstance().validationCheck(context, response)) {
                            return;
                        }
                        String decryptedString = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                        SuccessModel newModel = new Gson().fromJson(decryptedString, SuccessModel.class);
                        if (newModel.getStatus().equalsIgnoreCase("success")) {
                            successModel.setStatus(newModel.getStatus());
                            successModel.setMobileNo(newModel.getMobileNo());
                            successModel.setQrCode(newModel.getQrCode());
                            showOtpPanel();
                        } else {
                            Toast.makeText(context, newModel.getStatus(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, url.toLowerCase().startsWith("https"), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVisibleResendOtp() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTxtResendOtp.setVisibility(View.VISIBLE);
            }
        }, 30000);
    }
}
