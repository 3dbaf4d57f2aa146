/*
 * Help menu with three entries: a guided tour, a video, and contacting the administrator. The
 * first two open their screens directly. The contact entry packs a title and body into a JSON
 * string and sends it as "Notification_Details", with a "from" extra marking it as coming from the
 * notification service.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;

import org.json.JSONObject;

public class HelpActivity extends MyNavigationBaseActivity implements View.OnClickListener {
    private TextView mTxtHelpText;
    LinearLayout ll_taketour, ll_watchvideo, ll_contactadmin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);
        findViewsByIds();
        clickListeners();
        bundleLogic();
    }


    /**
     * Stores the new intent so later getIntent calls see it rather than the intent that created
     * this screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bundleLogic();
    }

    private void clickListeners() {
        ll_taketour.setOnClickListener(this);
        ll_watchvideo.setOnClickListener(this);
        ll_contactadmin.setOnClickListener(this);
    }

    public void findViewsByIds() {
        ll_taketour = findViewById(R.id.ll_taketour);
        ll_watchvideo = findViewById(R.id.ll_watchvideo);
        ll_contactadmin = findViewById(R.id.ll_contactadmin);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_taketour) {
            MyApplication.getInstance().intentTransaction(context, TakeTourActivity.class, null);
        } else if (id == R.id.ll_watchvideo) {
            MyApplication.getInstance().intentTransaction(context, WatchVideoActivity.class, null);
        } else if (id == R.id.ll_contactadmin) {
            try {
                Intent intent = new Intent(context, ContactAdministratorActivity.class);

                JSONObject input = new JSONObject();

                // The values are stored as a JSON string extra, so the receiving screen must parse
                // it using these "title" and "body" keys.
                input.put("title", "Administrator");
                input.put("body", "Address Book : ");

                intent.putExtra("Notification_Details", input.toString());
                intent.putExtra("from", getString(R.string.notificationservice));
                // If ContactAdministratorActivity is already in the task, activities above it are
                // cleared and the existing instance receives the intent in onNewIntent instead of
                // a new copy starting.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bundleLogic() {
    }
}
