/*
 * Main screen listing an OTP row for each stored credential, refreshed once a second by a
 * self-reposting Handler runnable. On each resume, when the "show scanner popup" preference is set
 * and the app is flagged as returning from background, an overlay stays visible and the
 * fingerprint scanner opens. showConfirmation later hides the overlay and clears the background
 * flag. Once per calendar day it fetches associated users from the server. It shows a one-time
 * thank-you dialog and routes "add account" to activation or QR registration depending on
 * MyConstants.isGeneric.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.adapter.OtpsAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialogThankyou;
import com.velvaza.interfaces.FingByteCallback;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;
import com.velvaza.utils.fingerprint.FingerPrintUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeActivity extends MyNavigationBaseActivity implements View.OnClickListener, FingByteCallback {
    RelativeLayout mRlAddAccount;
    RecyclerView recyclerView_otps;
    OtpsAdapter otpsAdapter;
    Handler timerHandler;
    Runnable timerRunnable;
    RelativeLayout mRlShowOtp;
    HomeActivity homeActivity;
    String TAG = getClass().getSimpleName();
    /**
     * Created on first use by getFingerPrintUtils and then reused.
     */
    FingerPrintUtils fingerPrintUtils = null;

    /**
     * Delegates to the lazy getter, so the interface method and direct calls share one instance.
     */
    @Override
    public FingerPrintUtils getFingPrintUtils() {
        return getFingerPrintUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_appbar);
        homeActivity = this;
        findViewsByIds();
        clickListeners();
        bundleLogic();

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLogic();
    }

    /**
     * The overlay shows only when both the preference in the "sp" file and
     * MyConstants.APP_BACKGROUND are true. Either alone hides it.
     */
    private void hideLogic() {

        SharedPreferences sharedPreferences = context.getSharedPreferences("sp", MODE_PRIVATE);

        if (sharedPreferences.getBoolean(getString(R.string.show_scanner_popup), false) && MyConstants.APP_BACKGROUND) {
            hideOtpLayout(true);
        } else {
            hideOtpLayout(false);
        }
    }

    /**
     * showOTP then either opens the scanner or rebuilds the list. Because this runs on every
     * resume, the OTP list and timer are rebuilt each time the screen returns.
     */
    private void hideOtpLayout(boolean show) {
        if (show) {
            mRlShowOtp.setVisibility(View.VISIBLE);
        } else {
            mRlShowOtp.setVisibility(View.GONE);
        }
        showOTP();
    }


    private void bundleLogic() {
        // Credentials are reloaded before generateOTP because the adapter is built from this
        // field.
        credentials = DatabaseHandler.getInstance(context).getAllCred();

        PreferenceManager preferenceManager = new PreferenceManager(this);
        // The flag is set even when showThanqMsg shows nothing. The dialog therefore appears at
        // most once, and only if exactly one credential exists at that first visit.
        if (!preferenceManager.isThankyouMessageDone()) {
            showThanqMsg();
            preferenceManager.setThankyouMessage(true);
        }
        generateOTP();
        // Day, month and four-digit year with no separators. Each new calendar day yields a new,
        // still-empty preference key.
        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        final String todaysdate = dateFormat.format(new Date());

        if (MyApplication.getInstance().getSharedPrefString(todaysdate, context).isEmpty()) {
            MyApplication.getInstance().getAssociatedUsers(context, new iPcallBack() {
                @Override
                public void myIpCallBack(String output) {
                    if (output.equalsIgnoreCase(context.getString(R.string.success))) {
                        // Storing the date under itself marks today as done. A failed fetch leaves
                        // the key empty, so the next bundleLogic call retries.
                        MyApplication.getInstance().saveSharedPrefString(todaysdate, todaysdate, context);

                        if (otpsAdapter != null) {
                            otpsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        if (MyConstants.hide_ManageAcc_AddNew_DelUser_NoQR) {

            mRlAddAccount.setVisibility(View.GONE);
        } else {
            mRlAddAccount.setVisibility(View.VISIBLE);

        }

    }

    private void showThanqMsg() {
        if (credentials.size() == 1) {
            final CustomDialogThankyou dialog = new CustomDialogThankyou(context, 1);
            dialog.show();
            dialog.getmTvTitle().setText("THANK YOU!");
            dialog.getmTvMsg().setText("You are registered with us.");
            dialog.getTv_oktxt().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getmTvTitle().setTextColor(getResources().getColor(R.color.fonts_blue_color));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            int appLock = SetPin.CHECKPINREQUESTCODE;

            // Another request code is ignored. A cancelled PIN check for this code closes the
            // screen.
            if (resultCode == RESULT_OK && requestCode == appLock) {
                MyConstants.APP_BACKGROUND = false;
                showConfirmation(null);
            }
            if (resultCode == RESULT_CANCELED && requestCode == appLock) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bundleLogic();
    }

    private void generateOTP() {
        // The database result is only checked for null; the adapter is built from the credentials
        // field loaded in bundleLogic.
        if (DatabaseHandler.getInstance(context).getAllCred() != null) {
            otpsAdapter = new OtpsAdapter(context, credentials);
            recyclerView_otps.setAdapter(otpsAdapter);
        }

        // The chain of an earlier call is removed first, so one chain runs however often this is
        // called.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerHandler = new Handler();
        // Reposts itself every 1000 ms while an adapter exists, so the displayed OTPs follow the
        // clock, until the screen is destroyed.
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // With no adapter the runnable does not repost, so the refresh chain ends
                    // there.
                    if (otpsAdapter != null) {
                        otpsAdapter.notifyDataSetChanged();
                        timerHandler.postDelayed(timerRunnable, 1000);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Something goes wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        timerHandler.post(timerRunnable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // generateOTP always creates timerHandler during onCreate, so it is set here. Removing the
        // pending runnable stops the refresh after destruction.
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void showOTP() {
        AuthPushUtil.getInstance();

        SharedPreferences sharedPreferences = context.getSharedPreferences("sp", MODE_PRIVATE);
        //for scanner fingerprint load
        if (sharedPreferences.getBoolean(getString(R.string.show_scanner_popup), false) && MyConstants.APP_BACKGROUND) {
            getFingerPrintUtils().openFingerScanner();
        } else {
            generateOTP();
        }

    }

    private void clickListeners() {
        mRlAddAccount.setOnClickListener(this);

    }

    public FingerPrintUtils getFingerPrintUtils() {
        if (fingerPrintUtils != null) {
            return fingerPrintUtils;
        }
        return fingerPrintUtils = new FingerPrintUtils(context);
    }

    @Override
    public void fingCallback(byte[] encrypted) {
        showConfirmation(encrypted);

    }

    /**
     * Clearing APP_BACKGROUND means the next onResume hides the overlay and rebuilds the list
     * instead of opening the scanner again.
     */
    public void showConfirmation(byte[] encrypted) {
        mRlShowOtp.setVisibility(View.GONE);
        MyConstants.APP_BACKGROUND = false;
    }

    public void findViewsByIds() {
        mRlShowOtp = findViewById(R.id.rl_showotp);
        mRlAddAccount = findViewById(R.id.rel_bottom_btn);
        recyclerView_otps = findViewById(R.id.recyclerview_otps);
        recyclerView_otps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * click events of view
     *
     * @param view here we got clicked view as paramater
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // When isGeneric is false the button opens LoginActivationScreen; otherwise it opens
        // RegisterActivityUsingQR.
        if (id == R.id.rel_bottom_btn) {
            if (!MyConstants.isGeneric) {
                MyApplication.getInstance().intentTransaction(context, LoginActivationScreen.class, null);
            } else {
                MyApplication.getInstance().intentTransaction(context, RegisterActivityUsingQR.class
                        , null);
            }

        }

    }

    private void setUptoolbar() {
    }
}
