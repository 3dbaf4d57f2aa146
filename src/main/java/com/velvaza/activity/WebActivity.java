/*
 * Plays a help animation inside a WebView. bundleLogic clears the WebView's cache and history,
 * configures it and then loads one of two bundled GIF assets. The asset is chosen by the help code
 * in the "bundle" extra, WEBLOGIN or IMAP. onNewIntent sets up the toolbar again and reloads for
 * the new intent. onBackPressed lets the superclass handle back first, then clears and destroys
 * the WebView.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.utils.MyConstants;

public class WebActivity extends MyAppcompatActivity{
    ImageView img_right_tool;
    TextView tv_left_tool;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_web);
        setUptoolbar();
        findViewByIds();
        clickListeners();
        // The WebView must be found before bundleLogic; otherwise the instanceof check fails and
        // nothing loads.
        bundleLogic();
    }

    private void bundleLogic() {
        // instanceof is false for null, so configuration and loading are skipped when the WebView
        // could not be found.
        if(webView instanceof WebView) {
            // Clearing cache and history first means a re-delivered intent starts from a blank
            // view, not from the previous animation.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Navigation is kept inside this WebView rather than passed to another app.
                    view.loadUrl(url);
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            // A wide viewport together with overview mode lays the page out at full width and
            // zooms it out to fit the screen, so the GIF is shown whole.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (bundle != null) {
                    // An absent key reads as 0, and a code matching neither constant leaves the
                    // WebView without new content.
                    int key = bundle.getInt(MyConstants.HelpCode.key);
                    if(key!=-1){
                        if(key==MyConstants.HelpCode.WEBLOGIN){
                            webView.loadUrl("file:///android_asset/weblogin.gif");

                        }else if(key==MyConstants.HelpCode.IMAP){
                            webView.loadUrl("file:///android_asset/launchmail.gif");
                        }
                    }
                }
            }
        }
    }

    private void findViewByIds() {
        webView=findViewById(R.id.webView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Both the toolbar and the content are rebuilt, because the activity instance is reused
        // for the new intent.
        setUptoolbar();
        bundleLogic();
    }

    private void setUptoolbar() {
        tv_left_tool=findViewById(R.id.toolbar_left_tv);
        img_right_tool=findViewById(R.id.toolbar_center_img);
        if(credentials != null && credentials.size()!=0){
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back,0,0,0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }else{
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The WebView is released after back handling; the null check covers a layout without it.
        if(webView != null){
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
    }

    private void clickListeners() {

    }

}
