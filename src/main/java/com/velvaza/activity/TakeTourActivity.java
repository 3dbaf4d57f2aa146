/*
 * Shows a help menu with two rows; each opens ViewPagerActivity with a bundle whose HelpCode.key
 * entry selects the IMAP or web-login help.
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

public class TakeTourActivity extends MyAppcompatActivity implements View.OnClickListener {
    TextView tv_left_tool;
    ImageView img_right_tool;

    LinearLayout ll_imap, ll_weblogin;

    private TextView mTxtHelpText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_tour);
        setUptoolbar();
        findViewsByIds();
        clickListeners();
        bundleLogic();
    }


    /**
     * The back arrow appears only when the inherited credentials list is non-empty; otherwise the
     * left toolbar item has no icon and its listener ignores taps.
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
        // Stores the new intent so later getIntent calls see its extras.
        setIntent(intent);
        bundleLogic();
    }

    /**
     * Must run after findViewsByIds, because both row fields are null until then.
     */
    private void clickListeners() {
        ll_weblogin.setOnClickListener(this);
        ll_imap.setOnClickListener(this);
    }

    public void findViewsByIds() {
        ll_weblogin = findViewById(R.id.ll_weblogin);
        ll_imap = findViewById(R.id.ll_imap);
    }

    @Override
    public void onClick(View view) {
        // Each case builds its own bundle holding one integer help code under HelpCode.key; clicks
        // from any other view id do nothing.
        switch (view.getId()) {
            case R.id.ll_imap:
                Bundle b = new Bundle();
                b.putInt(MyConstants.HelpCode.key, MyConstants.HelpCode.IMAP);
                MyApplication.getInstance().intentTransaction(context, ViewPagerActivity.class, b);
                break;

            case R.id.ll_weblogin:
                Bundle b1 = new Bundle();
                b1.putInt(MyConstants.HelpCode.key, MyConstants.HelpCode.WEBLOGIN);
                MyApplication.getInstance().intentTransaction(context, ViewPagerActivity.class, b1);
                break;
        }
    }

    private void bundleLogic() {

    }
}
