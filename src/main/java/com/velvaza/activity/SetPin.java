/*
 * Runs a four-digit PIN screen in one of two modes chosen by the boolean SETPIN_KEY extra: setting
 * a PIN (enter, then re-enter) or checking an existing one. Text watchers on the two PinViews
 * drive the flow: once four characters are typed they move to the confirm step or press the hidden
 * button, so onClick does the validation and storage. Set mode stores a SHA-256 hash of the PIN in
 * the application's preferences and marks a PIN as set. Check mode hashes the entry, compares it
 * with the stored hash and enforces a try limit kept in the "sp" preferences. Every exit returns
 * the mode in the result extra.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.utils.encryption.CryptLib;
import com.chaos.view.PinView;

public class SetPin extends MyAppcompatActivity implements View.OnClickListener {
    public static String PASS_KEY = "passkey";
    public static String SETPIN_KEY = "setPin";
    EditText et_one, et_two, et_three, et_four, et_one_confirm, et_two_confirm, et_three_confirm, et_four_confirm;
    Button btn_one;
    LinearLayout ll_one, ll_two;
    TextView tv_one, tv_two, tv_head;
    /**
     * True in set mode and false in check mode; bundleLogic reads it from the intent, and the
     * watchers, validatePin, onClick and onBackPressed all branch on it.
     */
    boolean showsetPin = false;

    /**
     * Public request codes that other screens can pass when they start this one for a result.
     */
    public static final int SETPINREQUESTCODE = 454;
    public static final int CHECKPINREQUESTCODE = 455;
    public static final int CHECKPINREQUESTCODEFORFINGER = 111;
    public static final int FINGASKREQUESTCODE = 75;
    public static final int CHECKPINTOSET = 145;

    private Animation mShakeAnim;

    private TextView mTxtIncorrectPin, mTxtNotMatch;
    /**
     * mSetPinView holds the PIN in both modes; mCnfPinView takes the second entry only in set
     * mode.
     */
    private PinView mSetPinView, mCnfPinView;
    /**
     * Counts check-mode attempts. The count is kept in the preferences with the time of the last
     * attempt, so a new screen goes on with it; it starts again LOCKTIME after the last attempt,
     * and the right PIN clears it.
     */
    int tryPin = 0;
    public static int MAXTRY = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms, so the try count carries over only while attempts come less than
     * five minutes apart.
     */
    public static long LOCKTIME = 5 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pinview);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        ll_one = findViewById(R.id.ll_one);
        ll_two = findViewById(R.id.ll_two);
        tv_head = findViewById(R.id.txt_head_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        mSetPinView = findViewById(R.id.pinView_set);
        mCnfPinView = findViewById(R.id.pinView_cinfirm);
        mTxtIncorrectPin = findViewById(R.id.txt_inccorect);
        mTxtNotMatch = findViewById(R.id.txt_not_match);
        // bundleLogic runs after these listeners are attached, so showsetPin already has its mode
        // by the time the user types.
        mSetPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (showsetPin) {
                    // In set mode a fourth character hides the first step and shows the confirm
                    // step, without submitting anything.
                    if (charSequence.length() == 4) {
                        ll_one.setVisibility(View.GONE);
                        tv_one.setVisibility(View.GONE);
                        tv_two.setVisibility(View.VISIBLE);
                        ll_two.setVisibility(View.VISIBLE);
                        mCnfPinView.requestFocus();
                    }
                } else {
                    if (charSequence.length() == 4) {
                        // In check mode there is no confirm step, so four characters submit at
                        // once through the hidden button.
                        mCnfPinView.requestFocus();
                        btn_one.performClick();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mCnfPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 4) {
                    // In set mode this is the only path to onClick, because the first PinView's
                    // watcher just switches steps.
                    btn_one.performClick();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // btn_one is looked up after the watchers are attached, but it is only used when text
        // changes, which happens after onCreate returns.
        btn_one = findViewById(R.id.btn_one);
        btn_one.setOnClickListener(this);
        bundleLogic();

    }

    /**
     * Checks only in set mode and always passes in check mode. Both entries must have at least 3
     * characters, parse as an int and be equal. For example, "1234" then "1243" clears the confirm
     * field, shows the mismatch text and returns false.
     */
    private boolean validatePin() {
        if (showsetPin) {
            if (mSetPinView.getText().toString().isEmpty() || mSetPinView.getText().length() < 3) {
                mSetPinView.setAnimation(mShakeAnim);
                mSetPinView.requestFocus();
                return false;
            } else if (!isInteger(mSetPinView.getText().toString())) {
                Toast.makeText(this, "Set Integer Pin", Toast.LENGTH_SHORT).show();
                mSetPinView.requestFocus();
                return false;
            } else if (mCnfPinView.getText().toString().isEmpty() || mCnfPinView.getText().length() < 3) {
                mCnfPinView.requestFocus();
                mCnfPinView.setAnimation(mShakeAnim);
                return false;
            } else if (!isInteger(mCnfPinView.getText().toString())) {
                mCnfPinView.setAnimation(mShakeAnim);
                mCnfPinView.requestFocus();
                return false;
            } else if (!mSetPinView.getText().toString().equals(mCnfPinView.getText().toString())) {
                mCnfPinView.setAnimation(mShakeAnim);
                mCnfPinView.setText("");
                mTxtNotMatch.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Integer.parseInt throws on empty text, letters, or numbers outside the int range, and each
     * of these gives false.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_one:
                if (!validatePin()) {
                    return;
                }
                // The PIN is always read from the first view; in set mode validatePin has already
                // made sure the confirmation matches it.
                String pass = mSetPinView.getText().toString();
                if (showsetPin) {
                    try {
                        // The plain PIN is never stored: the hash goes under PASS_KEY, and
                        // SETPIN_KEY = true records that a PIN now exists, which later makes
                        // showSetPin show the "Update" and "Confirm" headings.
                        String encPassword = CryptLib.SHA256(pass, 32);
                        MyApplication.getInstance().
                                saveSharedPrefString(PASS_KEY, encPassword, SetPin.this);
                        MyApplication.getInstance().
                                saveSharedPrefBool(SETPIN_KEY, true, SetPin.this);
                        // Both flags go to the "sp" file with commit(), which writes
                        // synchronously, so they are on disk before the result is delivered.
                        getSharedPreferences("sp", MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                        getSharedPreferences("sp", MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();
                        Intent output = new Intent();
                        // The extra echoes the mode, so the caller can tell a newly set PIN from a
                        // passed check.
                        output.putExtra(SETPIN_KEY, showsetPin);
                        setResult(Activity.RESULT_OK, output);
                        finish();
                        hideKeyboard(SetPin.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // Incremented before the check, so with MAXTRY = 5 the 6th attempt within
                    // LOCKTIME of the last one is refused without hashing.
                    SharedPreferences tries = getSharedPreferences("sp", MODE_PRIVATE);
                    // A missing pin_try_time reads as 0, so the gap is far above LOCKTIME and the
                    // count restarts at 1. If the last attempt was two minutes ago with pin_tries
                    // = 3, tryPin becomes 4.
                    tryPin = System.currentTimeMillis() - tries.getLong("pin_try_time", 0) < LOCKTIME ? tries.getInt("pin_tries", 0) + 1 : 1;
                    if (tryPin > MAXTRY) {
                        MyApplication.getInstance().showToast(SetPin.this, "exceeded try limit! please try after some time.");
                        return;
                    }
                    // The attempt is recorded before the hash comparison, so each wrong PIN counts
                    // even if hashing throws.
                    tries.edit().putInt("pin_tries", tryPin).putLong("pin_try_time", System.currentTimeMillis()).commit();
                    try {
                        String encPassword = CryptLib.SHA256(pass, 32);
                        String savePass = MyApplication.getInstance().getSharedPrefString(PASS_KEY, SetPin.this);
                        // The hash of the entry is compared with the stored one ignoring letter
                        // case.
                        if (encPassword.equalsIgnoreCase(savePass)) {
                            // Only the count is removed. The next attempt then reads pin_tries as
                            // 0 and restarts at 1, whatever pin_try_time says.
                            tries.edit().remove("pin_tries").commit();
                            mTxtIncorrectPin.setVisibility(View.GONE);
                            Intent output = new Intent();
                            output.putExtra(SETPIN_KEY, showsetPin);
                            setResult(Activity.RESULT_OK, output);
                            finish();
                            hideKeyboard(SetPin.this);
                        } else {
                            mTxtIncorrectPin.setVisibility(View.VISIBLE);
                            mSetPinView.setAnimation(mShakeAnim);
                            mSetPinView.requestFocus();
                            // Clearing the entry lets the four-character watcher fire again on the
                            // next try.
                            mSetPinView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that bundleLogic reads the new extras; otherwise getIntent()
        // would still return the intent that first created the screen.
        setIntent(intent);
        bundleLogic();

    }

    /**
     * Hides both steps and the button, then shows the steps for the mode in the extra. Without
     * SETPIN_KEY everything stays hidden and showsetPin keeps its previous value.
     */
    private void bundleLogic() {

        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.GONE);
        btn_one.setVisibility(View.GONE);
        if (getIntent().hasExtra(SETPIN_KEY)) {
            showsetPin = getIntent().getBooleanExtra(SETPIN_KEY, false);
            if (showsetPin) {
                showSetPin(true);
            } else {
                showSetPin(false);
            }
        }


    }

    /**
     * The heading depends on whether a PIN was already saved. In check mode only the first step is
     * shown, and tv_one's visibility is left as it was.
     */
    private void showSetPin(boolean isSetPin) {
        if (isSetPin) {
            ll_one.setVisibility(View.VISIBLE);
            tv_one.setVisibility(View.VISIBLE);
            tv_two.setVisibility(View.GONE);
            ll_two.setVisibility(View.GONE);
            btn_one.setVisibility(View.GONE);
            if (MyApplication.getInstance().getSharedPrefBool(SETPIN_KEY, SetPin.this)) {
                tv_head.setText("Update your passcode");
            } else {
                tv_head.setText("Set your passcode");
            }
            tv_one.setText("Enter your new passcode");
            tv_two.setText("Re-enter your new passcode");
        } else {
            ll_one.setVisibility(View.VISIBLE);

            ll_two.setVisibility(View.GONE);
            btn_one.setVisibility(View.GONE);
            if (MyApplication.getInstance().getSharedPrefBool(SETPIN_KEY, SetPin.this)) {
                tv_head.setText("Confirm  passcode");
            } else {
                tv_head.setText("Confirm  passcode");
            }
            tv_one.setText("Enter your passcode");
            tv_two.setText("Re-enter your new passcode");
        }
    }

    /**
     * Checks eight single-character EditTexts, not the PinViews. In set mode all eight must be
     * filled and each pair must be equal ignoring case; in check mode only the first four must be
     * filled. Each failure shows a toast and returns false.
     */
    private boolean checkValidation() {
        if (showsetPin) {
            if (et_one.getText().toString().isEmpty() || et_two.getText().toString().isEmpty() || et_three.getText().toString().isEmpty() || et_four.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToast(SetPin.this, "Please set pin first!");
                return false;
            } else if (et_one_confirm.getText().toString().isEmpty() || et_two_confirm.getText().toString().isEmpty() || et_three_confirm.getText().toString().isEmpty() || et_four_confirm.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToast(SetPin.this, "Please confirm pin first!");
                return false;
            } else if (!et_one.getText().toString().equalsIgnoreCase(et_one_confirm.getText().toString()) || !et_two.getText().toString().equalsIgnoreCase(et_two_confirm.getText().toString()) || !et_three.getText().toString().equalsIgnoreCase(et_three_confirm.getText().toString()) || !et_four.getText().toString().equalsIgnoreCase(et_four_confirm.getText().toString())) {
                MyApplication.getInstance().showToast(SetPin.this, "Pin mismatch!");
                return false;
            }
        } else {
            if (et_one.getText().toString().isEmpty() || et_two.getText().toString().isEmpty() || et_three.getText().toString().isEmpty() || et_four.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToast(SetPin.this, "Please enter pin!");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // In set mode on the confirm step, Back returns to the first entry instead of leaving the
        // screen.
        if (showsetPin && ll_two.getVisibility() == View.VISIBLE) {
            ll_one.setVisibility(View.VISIBLE);
            tv_one.setVisibility(View.VISIBLE);
            tv_two.setVisibility(View.GONE);
            ll_two.setVisibility(View.GONE);

        } else {
            // Leaving reports RESULT_CANCELED, with the mode in the extra, so the caller can tell
            // which flow was abandoned.
            Intent output = new Intent();
            output.putExtra(SETPIN_KEY, showsetPin);
            setResult(Activity.RESULT_CANCELED, output);
            finish();
            hideKeyboard(SetPin.this);
        }
    }

    /**
     * Static so that other activities can call it. It works even when nothing has focus, because
     * the new View supplies a window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
