/*
 * Shows the details of a notification passed as a JSON string in the "Notification_Details" extra:
 * user, organisation, app name, IP, location and time. Two buttons then ask IPlogic for an IP
 * through the iPcallBack interface. The returned IP, plus a flag for which button was pressed,
 * goes to MyApplication.updateipCallBackLogic, and the screen then finishes. The flag
 * updateLaunchClicked is the state shared between the click and the callback. onCreate must find
 * the views before bundleLogic fills them, and onNewIntent repeats the load for a re-delivered
 * intent.
 */
package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.dialog.Progress;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.utils.IPlogic;

import org.json.JSONObject;

public class UpdateMail extends MyAppcompatActivity implements View.OnClickListener,iPcallBack {
    TextView tv_left_tool;
    LinearLayout ll_help;
    ImageView img_right_tool;
    TextView tv_user,tv_organisation,tv_appname,tv_ip,tv_location,tv_time,tv_one,tv_two,tv_update,tv_updatelnch;
    LinearLayout ll_updatebtn,ll_updatelaunchbtn;
    Progress progress;
    /**
     * Parsed values, reset to "" at the start of every getJsonData so nothing from an earlier
     * intent lingers.
     */
    String uname,ip,date,appname,org,city,country,location;
    String TAG=getClass().getSimpleName();
    /**
     * Written by callUpdateIpMethod and read back in myIpCallBack, because the callback receives
     * only the IP and would otherwise not know which button started the request.
     */
    boolean updateLaunchClicked=false;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.content_update_mail);
        context=this;
        // Views must exist before bundleLogic, since a successful parse writes straight into them.
        findViewByID();
        setUptoolbar();
        bundleLogic();
    }

    private void setUptoolbar() {
        tv_left_tool=findViewById(R.id.toolbar_left_tv);
        img_right_tool=findViewById(R.id.toolbar_center_img);
        // The back arrow and back navigation appear only when the inherited credentials are
        // non-empty; otherwise the left toolbar item shows nothing and its click does nothing.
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
        // Replacing the stored intent makes getJsonData read the new extra instead of the one the
        // activity was first launched with.
        setIntent(intent);
        bundleLogic();
    }

    private void bundleLogic() {
        progress=new Progress(context);
        getJsonData();
    }

    private void findViewByID() {
        tv_user=findViewById( R.id.updatemail_user);
        tv_organisation = findViewById( R.id.updatemail_organisation);
        tv_appname = findViewById( R.id.updatemail_appname);
        tv_ip = findViewById( R.id.updatemail_ip);
        tv_location=findViewById( R.id.updatemail_location);
        tv_time=findViewById( R.id.updatemail_time);
        ll_updatebtn =findViewById( R.id.updatemail_updatebtn);
        ll_updatelaunchbtn = findViewById( R.id.updatemail_updatelaunchbtn);
        tv_one=findViewById( R.id.updateemail_textview1);
        tv_two=findViewById( R.id.updateemail_textview2);
        tv_update=findViewById( R.id.updateemail_tv_update_btn);
        tv_updatelnch=findViewById( R.id.updateemail_tv_updatelnch_btn);
        ll_help=findViewById(R.id.ll_help);
        ll_help.setOnClickListener(this);
    }

    private void getJsonData() {
        try {
            // Chained assignment clears all eight strings before any early return, so
            // settingTextViews never sees stale values.
            city=country=location=appname=org=date=ip=uname="";
            if(!getIntent().hasExtra("Notification_Details")){
                Toast.makeText(context, "No valid credentials", Toast.LENGTH_SHORT).show();
                return;
            }

            String json=getIntent().getStringExtra("Notification_Details");
            if(json == null){
                Toast.makeText(context, "No valid credentials", Toast.LENGTH_SHORT).show();
                return;
            }

            // JSONObject.getString throws when a key is absent. Missing any of User, IP, Date,
            // AppName or Organization ends up in the catch, so nothing is shown.
            JSONObject jsonObject=new JSONObject(json);
            uname=(jsonObject.getString("User") != null) ? jsonObject.getString("User").trim() : "";
            ip=(jsonObject.getString("IP") != null) ? jsonObject.getString("IP").trim() : "";
            date=(jsonObject.getString("Date") != null) ? jsonObject.getString("Date").trim() : "";
            appname = (jsonObject.getString("AppName") != null) ? jsonObject.getString("AppName").trim(): "";
            org = (jsonObject.getString("Organization") != null) ? jsonObject.getString("Organization").trim(): "";
            // optString yields "" for an absent key, so city and country stay "" unless the JSON
            // carries a non-empty value.
            if(jsonObject.optString("city") != null && !(jsonObject.optString("city").isEmpty())){
                city =jsonObject.optString("city").trim();
            }
            if(jsonObject.optString("country") != null && !(jsonObject.optString("country").isEmpty())){
                country =jsonObject.optString("country").trim();
            }
            // Reached only when every required key parsed, so the views are left untouched on any
            // parse failure.
            settingTextViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void settingTextViews() {
        // Location is composed from what is present: city "Paris" and country "France" give
        // "Paris,France", city alone gives "Paris", and with both empty tv_location keeps its
        // previous text.
        if(!city.isEmpty()){
            if(!country.isEmpty()){
                location=city+","+country;
                tv_location.setText(location);
            }else {
                location=city;
                tv_location.setText(location);
            }
        }else{
            if(!country.isEmpty()){
                location=country;
                tv_location.setText(location);
            }
        }
        tv_user.setText(MyApplication.getInstance().getUserText(context,uname));
        tv_organisation.setText(org);
        tv_appname.setText(appname);
        tv_ip.setText(ip);
        tv_time.setText(date);
        // Button listeners are attached only here, so the buttons do nothing when the JSON could
        // not be shown.
        ll_updatebtn.setOnClickListener(this);
        ll_updatelaunchbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.updatemail_updatebtn:
                callUpdateIpMethod(false);
                break;

            case R.id.updatemail_updatelaunchbtn:
                callUpdateIpMethod(true);
                break;
        }
    }

    private void callUpdateIpMethod(boolean isItUplaunch) {
        // Stored before the request so the later callback can pass it on.
        updateLaunchClicked=isItUplaunch;
        if(progress != null){
            progress.show();
        }
       // This activity is passed as the callback, and the result comes back through myIpCallBack.
       new IPlogic(context).ipMethod(this);
    }

    @Override
    public void myIpCallBack(String ip) {
        if(progress != null){
            progress.dismiss();
        }
        if(context != null){
            // Hands the IP and the button choice to the application object; the context check
            // skips this when the context was never set.
            MyApplication.getInstance().updateipCallBackLogic(context,ip,updateLaunchClicked);
        }

        // The screen closes after every callback, whatever IP was returned.
        finish();
    }
}
