/*
 * Drives the settings screen: a clock-sync row that fetches server time and stores the
 * device-minus-server offset, a mail-preference row, and a collapsible security section with PIN
 * and fingerprint rows. Each security change is recorded first: a click stores the intended change
 * in the static pendingDecision, then opens either the fingerprint scanner or the SetPin screen.
 * The outcome comes back through fingCallback/showConfirmation or through onActivityResult, keyed
 * by request code. Both paths write the SETPIN_KEY, show_scanner_popup and show_scanner_btn_option
 * flags, and changeUI redraws the two switches from the first two. findViewByIDS must run before
 * bundleLogic, which clicks and redraws the views it binds.
 */
package com.velvaza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.RemoteDao;
import com.velvaza.interfaces.FingByteCallback;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.fingerprint.FingerPrintUtils;

/**
 * Implements FingByteCallback so scanner results reach fingCallback and the helper can be obtained
 * through getFingPrintUtils.
 */
public class SettingActivity extends MyNavigationBaseActivity implements View.OnClickListener, FingByteCallback {
    RelativeLayout rel_mailPref;
    private RelativeLayout mRlClockSycnch;
    private RelativeLayout mRlSecurityMode;
    private LinearLayout mLlSecurityOptions;
    private TextView mTxtFingerPrint;
    private TextView mTxtPin;
    Switch fingSwitch, pinlockSwitch;
    LinearLayout ll_pinProtect, ll_fingerProtect;
    ProgressDialog dialog;
    /**
     * Collapse state of the security section: false means the next header click hides the options,
     * true means it shows them.
     */
    private boolean toggle = false;
    /**
     * Decision codes held in pendingDecision while a scan is in progress; 0 means none, and
     * showConfirmation picks its branch by these values.
     */
    public static final int DEC_SETPIN = 55;
    public static final int DEC_SETSCAN = 56;
    public static final int DEC_SETFINGERPRINT = 57;
    /**
     * Static, so the value survives from the click that opens the scanner to the later
     * fingCallback, and is shared by every instance of this activity.
     */
    public static int pendingDecision = 0;
    public static final int DEC_SETFINGERPRINTOFF = 58;
    /**
     * Raised just before each openFingerScanner call and lowered as soon as it returns, so it is
     * true only while that call runs.
     */
    public static boolean fingerbtnClicked = false;
    /**
     * Starts null; getFingerPrintUtils builds a new helper whenever it is still null.
     */
    FingerPrintUtils fingerPrintUtils = null;
    TextView tv_left_tool;
    ImageView img_right_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewByIDS();
        bundleLogic();

    }

    /**
     * Shows a working back arrow when the inherited credentials list holds at least one entry;
     * otherwise it clears the icon and installs a listener that does nothing.
     */
    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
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
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the startup step for a new intent, which also flips the security section once
        // more.
        bundleLogic();

    }

    /**
     * Because toggle starts false, the first performClick takes the hide branch: options go GONE,
     * the arrow points down and toggle becomes true, so the user's next tap opens them. The sensor
     * check and redraw follow, so row visibility and switch states match the hardware and stored
     * flags.
     */
    private void bundleLogic() {
        // for default opening of security options
        mRlSecurityMode.performClick();
        checkFingerSensor();
        changeUI();
    }

    private void checkFingerSensor() {
        // check fingersensor
        FingerprintManager fingerprintManager = (FingerprintManager) context
                .getSystemService(FINGERPRINT_SERVICE);
        // The fingerprint row is hidden when the system returns no FingerprintManager or reports
        // no sensor; nothing here sets it visible again.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            ll_fingerProtect.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_clock_synch:
                // Runs the sync only when IPlogic reports a connection; otherwise a short toast is
                // shown and no request is made.
                if (IPlogic.isNetworkAvailable(context))
                    new ClockSyncTask().execute();
                else
                    Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_mailpreference:
                MyApplication.getInstance().syncAccount(activity);
                break;
            case R.id.layout_security_mode:
                // Each branch inverts toggle, so successive clicks alternate between showing and
                // hiding the options and the arrow icon.
                if (toggle) {
                    mLlSecurityOptions.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_right_arrow)).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    toggle = false;
                } else {
                    mLlSecurityOptions.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_right_arrow)).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    toggle = true;
                }
                break;
            case R.id.ll_fingerprotect:
                // show_scanner_popup false means finger protect is off: record DEC_SETFINGERPRINT
                // and scan, and a successful scan turns it on in showConfirmation.
                if (!MyApplication.getInstance().getSharedPrefBool(getString(R.string.show_scanner_popup), context)) {
                    fingerbtnClicked = true;
                    pendingDecision = DEC_SETFINGERPRINT;
                    getFingerPrintUtils().openFingerScanner();
                    fingerbtnClicked = false;
                } else {
                    // Finger protect is on. If a PIN is also set, SetPin must confirm it first
                    // (request 21), after which onActivityResult scans with DEC_SETSCAN; without a
                    // PIN, a scan with DEC_SETFINGERPRINTOFF turns finger protect off.
                    if (MyApplication.getInstance().getSharedPrefBool(SetPin.SETPIN_KEY, context)) {
                        Intent i = new Intent(context, SetPin.class);
                        // Clears activities above an existing SetPin and reuses it when already on
                        // top, instead of stacking a second copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra(SetPin.SETPIN_KEY, false);
                        startActivityForResult(i, 21);
                    } else {
                        fingerbtnClicked = true;
                        pendingDecision = DEC_SETFINGERPRINTOFF;
                        getFingerPrintUtils().openFingerScanner();
                        fingerbtnClicked = false;
                    }
                }
                break;
            case R.id.ll_pinprotect:
                // With finger protect off, SetPin opens in set mode (extra true) and request 28
                // reports the result.
                if (!MyApplication.getInstance().getSharedPrefBool(getString(R.string.show_scanner_popup), context)) {
                    Intent i = new Intent(context, SetPin.class);
                    i.putExtra(SetPin.SETPIN_KEY, true);
                    startActivityForResult(i, 28);
                } else {
                    // With finger protect on and a PIN set, SetPin opens with the extra false and
                    // request 20 removes the PIN on success; with no PIN, a fingerprint scan
                    // (DEC_SETPIN) must pass before showConfirmation opens SetPin.
                    if (MyApplication.getInstance().getSharedPrefBool(SetPin.SETPIN_KEY, context)) {
                        Intent i = new Intent(context, SetPin.class);
                        i.putExtra(SetPin.SETPIN_KEY, false);
                        startActivityForResult(i, 20);
                    } else {
                        fingerbtnClicked = true;
                        pendingDecision = DEC_SETPIN;
                        getFingerPrintUtils().openFingerScanner();
                        fingerbtnClicked = false;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Binds each view and registers this activity as click listener for the clock, security
     * header, options panel, PIN, fingerprint and mail rows.
     */
    private void findViewByIDS() {
        mRlClockSycnch = findViewById(R.id.layout_clock_synch);
        mRlClockSycnch.setOnClickListener(this);
        mRlSecurityMode = findViewById(R.id.layout_security_mode);
        mRlSecurityMode.setOnClickListener(this);
        mLlSecurityOptions = findViewById(R.id.ll_security_options);
        mLlSecurityOptions.setOnClickListener(this);
        fingSwitch = findViewById(R.id.switch_fingersensor);
        pinlockSwitch = findViewById(R.id.switch_pinlock);
        ll_pinProtect = findViewById(R.id.ll_pinprotect);
        mTxtPin = findViewById(R.id.txt_pin);
        ll_pinProtect.setOnClickListener(this);
        ll_fingerProtect = findViewById(R.id.ll_fingerprotect);
        mTxtFingerPrint = findViewById(R.id.txt_finger_print);
        ll_fingerProtect.setOnClickListener(this);
        rel_mailPref = findViewById(R.id.layout_mailpreference);
        rel_mailPref.setOnClickListener(this);

    }

    /**
     * Fetches server time off the UI thread behind a progress dialog, then stores the clock
     * offset; the result string holds either a millisecond timestamp or an error marker.
     */
    private class ClockSyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Please wait...");
            dialog.setMessage("loading...");
            dialog.show();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... voids) {
            // Starts empty; onPostExecute treats an empty result as a failed sync.
            String result = "";
            try {

                //Getting the web page as response.
                result = RemoteDao.getInstance().getdatafromHttp(context,
                        "http://time.company.example/ntp/ServerTime");

                // Called after the time fetch; its return value is not used by this task.
                RemoteDao.getInstance().getGoogleDate(context);

            } catch (Exception e) {
                // Any exception becomes the marker "Exception", which onPostExecute detects with
                // contains.
                result = "Exception";
            }

            return result;
        }


        @Override
        protected void onPostExecute(String s) {

            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            try {
                // Passes only when the text is non-empty and contains none of the error markers; a
                // body that still is not a long makes parseLong throw into the catch below, which
                // shows the same failure toast.
                if (!s.contains("Exception") && !s.contains("Bad Request") && !s.contains(context.getString(R.string.failedtoconnect))
                        && !s.isEmpty()) {

                    long deviceSeconds = System.currentTimeMillis() / 1000L;
                    long serverSeconds = Long.parseLong(s) / 1000L;

                    // Offset in whole seconds, positive when the device is ahead: a device time of
                    // 1000100000 ms gives 1000100 s, a server value "1000000000" gives 1000000 s,
                    // so 100 is stored. Truncating both sides to seconds can shift the result by
                    // one.
                    long secTimediff = (deviceSeconds - serverSeconds);
                    AuthPushUtil.setNTPOffset(context, secTimediff);

                    Toast.makeText(context, R.string.clock_synced_success_msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * The bytes are passed on, but showConfirmation branches only on pendingDecision.
     */
    @Override
    public void fingCallback(byte[] bytes) {
        showConfirmation(bytes);
    }

    @Override
    public FingerPrintUtils getFingPrintUtils() {
        return getFingerPrintUtils();
    }

    /**
     * Returns the cached helper when one is set, otherwise a newly built one that is not stored in
     * the field.
     */
    public FingerPrintUtils getFingerPrintUtils() {
        if (fingerPrintUtils != null) {
            return fingerPrintUtils;
        } else {
            return new FingerPrintUtils(context);
        }
    }

    public void showConfirmation(byte[] bytes) {
        // DEC_SETPIN: the scan authorised setting a PIN, so SetPin opens in set mode under request
        // 11 and the decision is cleared to 0.
        if (pendingDecision == DEC_SETPIN) {
            Intent i = new Intent(context, SetPin.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra(SetPin.SETPIN_KEY, true);
            startActivityForResult(i, 11);
            pendingDecision = 0;
        } else if (pendingDecision == DEC_SETSCAN) {
            // DEC_SETSCAN follows a PIN confirmed through request 21: the PIN flag is cleared and
            // finger protect becomes the active lock; commit writes each flag synchronously before
            // changeUI runs.
            MyApplication.getInstance().saveSharedPrefBool(SetPin.SETPIN_KEY, false, context);
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();
            changeUI();
            MyApplication.getInstance().showAlert(context, "Finger Protect turned on successfully");
            pendingDecision = 0;
        } else if (pendingDecision == DEC_SETFINGERPRINT) {
            // DEC_SETFINGERPRINT writes the same flags as DEC_SETSCAN, showing the alert before
            // the writes.
            MyApplication.getInstance().showAlert(context, "Finger Protect turned on successfully");
            MyApplication.getInstance().saveSharedPrefBool(SetPin.SETPIN_KEY, false, context);
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();
            changeUI();
        } else if (pendingDecision == DEC_SETFINGERPRINTOFF) {
            // Clearing both the PIN flag and show_scanner_popup sends changeUI into its all-off
            // branch.
            MyApplication.getInstance().showAlert(context, "Finger Protect turned off successfully");
            MyApplication.getInstance().saveSharedPrefBool(SetPin.SETPIN_KEY, false, context);
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
            context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_popup), false).commit();
            changeUI();
        } else
            changeUI();
    }

    /**
     * Handles SetPin results by request code; every check needs RESULT_OK, so a cancelled SetPin
     * leaves all flags unchanged. Any exception is printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 20 came from the PIN row while a PIN was set: the PIN flag and both scanner
            // flags are cleared, leaving no lock.
            if (resultCode == RESULT_OK && requestCode == 20) {
                MyApplication.getInstance().showAlert(context, "Pin removed successfully!");
                MyApplication.getInstance().saveSharedPrefBool(SetPin.SETPIN_KEY, false, context);
                context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                context.getSharedPreferences("sp", 0).edit().putBoolean(getString(R.string.show_scanner_popup), false).commit();
                changeUI();

            }
            // Request 21 confirmed the PIN from the fingerprint row; a scan with DEC_SETSCAN now
            // completes the switch from PIN to finger protect.
            if (resultCode == RESULT_OK && requestCode == 21) {
                pendingDecision = DEC_SETSCAN;
                fingerbtnClicked = true;
                getFingerPrintUtils().openFingerScanner();
                fingerbtnClicked = false;
            }
            if (resultCode == RESULT_OK && requestCode == 23) {
                changeUI();

            }
            // Requests 28 and 11 both end a PIN set; the PIN flag is not written here, and
            // changeUI redraws from the stored flags.
            if (resultCode == RESULT_OK && requestCode == 28) {
                MyApplication.getInstance().showAlert(context, "Pin set successfully");
                changeUI();

            }
            if (resultCode == RESULT_OK && requestCode == 11) {
                MyApplication.getInstance().showAlert(context, "Pin set successfully");
                changeUI();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PIN takes priority: a set PIN shows only the PIN switch on, otherwise show_scanner_popup
     * true shows only the fingerprint switch on, otherwise both are off. Labels are identical in
     * all three branches.
     */
    private void changeUI() {
        if (MyApplication.getInstance().getSharedPrefBool(SetPin.SETPIN_KEY, context)) {
            mTxtPin.setText("PIN LOCK");
            pinlockSwitch.setChecked(true);
            fingSwitch.setChecked(false);
            mTxtFingerPrint.setText("FINGER PROTECT LOCK");

        } else if (MyApplication.getInstance().getSharedPrefBool(context.getString(R.string.show_scanner_popup), context)) {
            mTxtPin.setText("PIN LOCK");
            pinlockSwitch.setChecked(false);
            fingSwitch.setChecked(true);
            mTxtFingerPrint.setText("FINGER PROTECT LOCK");
        } else {
            mTxtPin.setText("PIN LOCK");
            pinlockSwitch.setChecked(false);
            fingSwitch.setChecked(false);
            mTxtFingerPrint.setText("FINGER PROTECT LOCK");
        }
        MyConstants.APP_BACKGROUND = false;
    }
}
