/*
 * Shows the about screen: onCreate inflates the layout, binds views through findViewsByIds, then
 * fills txt_version with the installed package's version name and mTxtDeviceId with the device ID
 * from the application singleton. findViewsByIds must run first, because mTxtDeviceId stays null
 * until it is bound.
 */
package com.velvaza.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;

public class AboutActivity extends MyNavigationBaseActivity {

    private TextView mTxtAboutText;
    private TextView mTxtAppVersion;
    private TextView mTxtDeviceId;

    ImageView img_right_tool;
    TextView tv_left_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewsByIds();
        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // txt_version keeps its layout text.
            String version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView)findViewById(R.id.txt_version)).setText("" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String uniqueDeviceId = MyApplication.getInstance().getDeviceId(context);
        mTxtDeviceId.setText(uniqueDeviceId);
    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        // The back icon and back navigation appear only when the inherited credentials collection
        // has at least one entry; null or empty takes the else branch.
        if (credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity.this.onBackPressed();
                }
            });
        } else {
            // Zero resource IDs remove any compound drawable, and the empty listener replaces any
            // earlier click handler.
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing
                }
            });
        }
    }

    public void findViewsByIds() {
        mTxtAboutText = findViewById(R.id.txt_help);
        mTxtAppVersion = findViewById(R.id.txt_authenticator);
        mTxtDeviceId = findViewById(R.id.txt_device_id);
    }
}
