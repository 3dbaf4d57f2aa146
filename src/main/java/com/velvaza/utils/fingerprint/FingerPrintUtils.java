package com.velvaza.utils.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvaza.R;
import com.velvaza.activity.SetPin;
import com.velvaza.activity.SettingActivity;
import com.velvaza.interfaces.FingByteCallback;

/**
 * Verifies the user for the host activity, which implements FingByteCallback. With a PIN lock
 * set ("sp"/setPin) SetPin opens in check mode and the host gets result
 * SetPin.CHECKPINREQUESTCODE; otherwise the fingerprint sensor is read and a match calls the
 * host's fingCallback. SettingActivity sets fingerbtnClicked while it asks for the fingerprint
 * itself (turning finger protect on or off), so the sensor is read even with a PIN set.
 */
public class FingerPrintUtils {
    String TAG = getClass().getSimpleName();
    Context context;
    private AlertDialog dialog;
    private CancellationSignal cancellationSignal;

    public FingerPrintUtils(Context context) {
        this.context = context;
    }

    public void openFingerScanner() {
        if (!SettingActivity.fingerbtnClicked
                && context.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean(SetPin.SETPIN_KEY, false)) {
            Intent i = new Intent(context, SetPin.class);
            i.putExtra(SetPin.SETPIN_KEY, false);
            ((Activity) context).startActivityForResult(i, SetPin.CHECKPINREQUESTCODE);
            return;
        }

        // one scan at a time: Home asks again on every onResume
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(context, "Fingerprint is not supported on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            Toast.makeText(context, "Fingerprint is not supported on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(context, "Please register a fingerprint in your device settings", Toast.LENGTH_SHORT).show();
            return;
        }

        cancellationSignal = new CancellationSignal();
        dialog = new AlertDialog.Builder(context, R.style.Dialog_MyTheme)
                .setCancelable(false)
                .setTitle("Fingerprint")
                .setMessage("Touch the fingerprint sensor")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        cancellationSignal.cancel();
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();

        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dismissDialog();
                // The platform sensor gives no fingerprint bytes; the hosts read none (the PIN
                // route reaches them with null as well).
                if (context instanceof FingByteCallback) {
                    ((FingByteCallback) context).fingCallback(null);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (dialog != null) {
                    dialog.setMessage("Not recognised. Try again");
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (dialog != null && helpString != null) {
                    dialog.setMessage(helpString);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                dismissDialog();
                // cancelling through the dialog also ends here
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED && errString != null) {
                    Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
