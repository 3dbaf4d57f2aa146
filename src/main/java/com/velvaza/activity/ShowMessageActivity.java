/*
 * Displays a notification's title and body, parsed from a JSON string in the
 * "Notification_Details" extra, and repeats this when a new intent reuses the activity.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.base.MyAppcompatActivity;

import org.json.JSONObject;

public class ShowMessageActivity extends MyAppcompatActivity {

    TextView tv_left_tool, tv_showMesasage, tv_title;
    ImageView img_right_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showmessage);
        tv_showMesasage = findViewById(R.id.tv_showmessage);
        tv_title = findViewById(R.id.tv_showmessage_title);
        setUptoolbar();
        bundleLogic();

    }

    /**
     * Back arrow and back navigation appear only when the inherited credentials list is non-empty;
     * otherwise the left toolbar item has no icon and ignores clicks.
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
        // Replaces the stored intent so bundleLogic's getIntent call reads the new extras rather
        // than the launching ones.
        setIntent(intent);
        bundleLogic();
    }

    /**
     * Does nothing when the extra is absent, so both text views keep their previous content.
     */
    private void bundleLogic() {
        if (getIntent().hasExtra("Notification_Details")) {
            try {
                String note_details = getIntent().getStringExtra("Notification_Details");
                JSONObject jsonres = new JSONObject(note_details);
                // getString throws when a key is missing, as does the constructor on text that is
                // not valid JSON; the catch prints it and neither view changes, since both setText
                // calls come after both reads.
                String title = jsonres.getString("title");
                String body = jsonres.getString("body");
                if (note_details != null) {
                    tv_showMesasage.setText(body);
                    tv_title.setText(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
