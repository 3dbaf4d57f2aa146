/*
 * Runs the barcode library's scanner screen and adds, over it, an indefinite centred instruction
 * snackbar of up to five lines. It also adds a WebViewDialog that the user may cancel by back
 * press or an outside tap.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.dialog.WebViewDialog;
import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.CaptureActivity;

public class QrCodeActivity extends CaptureActivity
{
    WebViewDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Snackbar snackbar = Snackbar.make(this.findViewById(android.R.id.content), getString(R.string.qrcode_screen_txt), Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(5);
        snackbar.show();

        dialog=new WebViewDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, so its window is not left
        // attached to a destroyed activity.
        dialog.dismiss();
        super.onDestroy();
    }
}
