/*
 * Offers two help entries, web login and IMAP. Each tap puts the matching MyConstants.HelpCode
 * value under HelpCode.key in a Bundle. MyApplication.intentTransaction then opens WebActivity
 * with it, and WebActivity uses that code to pick which animation to show. The toolbar shows a
 * back arrow only when the inherited credentials are non-empty. onNewIntent stores the new intent
 * before calling bundleLogic.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.utils.MyConstants;

public class WatchVideoActivity extends  MyAppcompatActivity implements View.OnClickListener{
    ImageView img_right_tool;
    TextView tv_left_tool;
    LinearLayout ll_imap,ll_weblogin;

    private TextView mTxtHelpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_watch_video);
        setUptoolbar();
        findViewsByIds();
        // Listeners depend on findViewsByIds having run, so this order must be kept.
        clickListeners();
        bundleLogic();
    }

    private void setUptoolbar() {
        tv_left_tool=findViewById(R.id.toolbar_left_tv);
        img_right_tool=findViewById(R.id.toolbar_center_img);
        // Back navigation is offered only when credentials exist; otherwise the left toolbar item
        // is blank and inert.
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bundleLogic();
    }

    private void clickListeners() {
        ll_weblogin.setOnClickListener(this);
        ll_imap.setOnClickListener(this);

    }
    public void findViewsByIds(){
        ll_weblogin=findViewById(R.id.ll_weblogin);
        ll_imap=findViewById(R.id.ll_imap);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_weblogin:
                Bundle weblogin=new Bundle();
                // The code stored here decides which asset WebActivity loads.
                weblogin.putInt(MyConstants.HelpCode.key,MyConstants.HelpCode.WEBLOGIN);
                MyApplication.getInstance().intentTransaction(context,WebActivity.class,weblogin);
                break;

            case R.id.ll_imap:
                Bundle imap=new Bundle();
                // The IMAP code makes WebActivity load the launch-mail animation instead.
                imap.putInt(MyConstants.HelpCode.key,MyConstants.HelpCode.IMAP);
                MyApplication.getInstance().intentTransaction(context,WebActivity.class,imap);
                break;
        }
    }

    private void bundleLogic(){
    }


}
