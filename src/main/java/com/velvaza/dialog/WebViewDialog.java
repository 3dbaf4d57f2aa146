/*
 * Shows a dialog with an animated raw resource, loaded by Glide into the ImageView found under
 * R.id.webview, and a proceed button that dismisses it. onCreate only sets the layout, while
 * onStart sizes the image and button and starts loading on every start. The image and button are
 * 70% of the screen width, and the image height is 70% of that width. A 1080 px screen gives 756
 * px wide and 529 px high.
 */
package com.velvaza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.R;
import com.bumptech.glide.Glide;

public class WebViewDialog extends Dialog {
    Context context;
    ImageView web;

    public WebViewDialog(Context context) {
        super(context, R.style.Dialog_MyTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Computed in each onStart, so the size follows the current display metrics.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        int height = context.getResources().getDisplayMetrics().heightPixels;

        web = findViewById(R.id.webview);
        // The image keeps a fixed 10:7 width-to-height ratio.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (width * 0.7));
        web.setLayoutParams(lp);


        // Glide loads the raw resource into the image each time the dialog starts.
        Glide.with(context)
                .load(R.raw.mygif)
                .into(web);


        Button button = findViewById(R.id.btn_proceed);
        // The button matches the image width and wraps its height.
        LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(btn_lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The proceed button only closes the dialog.
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);
        }


        /**
         * Loads each requested URL in the same WebView and returns true, so the request is not
         * passed elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
