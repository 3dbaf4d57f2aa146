/*
 * Shows the contact-administrator layout with the shared toolbar. bundleLogic is empty, so neither
 * onCreate nor onNewIntent reads any intent extras.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.base.MyAppcompatActivity;

public class ContactAdministratorActivity extends MyAppcompatActivity {
    TextView tv_showMesasage;
    TextView tv_title;

    ImageView img_right_tool;
    TextView tv_left_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_administrator);

        setUptoolbar();
        bundleLogic();
    }

    /**
     * The back arrow and its back action appear only when the inherited credentials list is
     * non-null and non-empty; otherwise the left text has no icon and its click does nothing.
     */
    private void setUptoolbar() {

        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);

        if (credentials == null || credentials.size() == 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {

            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for bundleLogic, which at present does nothing with it.
        setIntent(intent);
        bundleLogic();
    }

    private void bundleLogic() {
    }
}
