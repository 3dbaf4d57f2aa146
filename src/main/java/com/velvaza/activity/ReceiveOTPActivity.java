package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.HandleXMLData;
import com.velvaza.utils.MyConstants;
import com.google.gson.Gson;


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

    private boolean isUpdate = false;
    private SuccessModel successModel;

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
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);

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
        mTxtOtpHeading = findViewById(R.id.txt_receive_otp_head);
        mEtOtp = findViewById(R.id.et_receive_otp);
        mRlOtpSubmitBtn = findViewById(R.id.rl_receive_otp_submit);
        mRlOtpSubmitBtn.setOnClickListener(this);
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
     * Shows where the code was sent, clears the field and raises the keyboard.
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
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_receive_otp_submit) {
            if (successModel != null && !mEtOtp.getText().toString().equals("")) {
                String usrOtp = mEtOtp.getText().toString();
                new HandleXMLData(this, new iPcallBack() {
                    @Override
                    public void myIpCallBack(String response) {
                        activationLogic(response);
                    }
                }, usrOtp, isUpdate, successModel.getServerpublicKey()).execute(successModel.getQrCode());
            }
        }
    }

    /**
     * HandleXMLData has already shown its own message for every failure; only a completed
     * activation or revalidation leaves this screen, for a fresh Home.
     */
    private void activationLogic(String flag) {
        if (flag.equalsIgnoreCase(context.getString(R.string.success))
                || flag.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }
}
