/*
 * Runs the home screen: a side drawer menu, a list of one-time codes redrawn every second, and an
 * overlay that is shown only while a stored preference flag and the static
 * MyConstants.APP_BACKGROUND flag are both true. onCreate binds the views, wires the add-account
 * button and then calls bundleLogic, which onNewIntent also calls. bundleLogic reloads the
 * credentials, rebuilds the drawer and toolbar, shows a one-time thank-you dialog, restarts the
 * refresh loop and fetches associated users at most once per successful day. onResume picks the
 * overlay state, and either a fingerprint scan (fingCallback) or a PIN result hides the overlay
 * again and clears the background flag.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.adapter.NavigationDrawerAdapter;
import com.velvaza.adapter.OtpsAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.interfaces.FingByteCallback;
import com.velvaza.interfaces.OnFragmentInteractionListener;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.NavigationDrawerModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;
import com.velvaza.utils.fingerprint.FingerPrintUtils;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeActivityOld extends MyAppcompatActivity implements View.OnClickListener, OnFragmentInteractionListener, FingByteCallback {

    Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawer;
    RecyclerView recyclerView,recyclerView_otps;

    RelativeLayout mRlShowOtp,mRlAddAccount;
    OtpsAdapter otpsAdapter;

    TextView tv_left_tool;
    ImageView img_right_tool;

    String TAG=getClass().getSimpleName();

    /**
     * Created on first use by getFingerPrintUtils and reused after that.
     */
    FingerPrintUtils fingerPrintUtils = null;

    /**
     * Holds this activity for the anonymous toolbar listener, where this would refer to the
     * listener.
     */
    HomeActivityOld homeActivity;
    /**
     * The refresh loop; each generateOTP call removes the previous runnable and replaces both
     * fields.
     */
    Handler timerHandler;
    Runnable timerRunnable;
    /**
     * Stays null until the first navigationBarLogic call, which registers it with the drawer.
     */
    DrawerListener drawerListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        homeActivity=this;
        // Must run before clickListeners and bundleLogic, which use the view fields it fills.
        findViewsByIds();
        clickListeners();
        bundleLogic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLogic();
    }
    /**
     * The overlay is visible only when both flags are true; for example, a true preference with
     * APP_BACKGROUND false gives GONE.
     */
    private void hideLogic(){
        SharedPreferences sharedPreferences=context.getSharedPreferences("sp", MODE_PRIVATE);
        boolean show_popup=sharedPreferences.getBoolean(getString(R.string.show_scanner_popup),false);
        if(show_popup && MyConstants.APP_BACKGROUND){
            hideOtpLayout(true);
        }else{
            hideOtpLayout(false);
        }
    }
    private void hideOtpLayout(boolean show){
        if(show) {
            mRlShowOtp.setVisibility(View.VISIBLE);
        }else{
            mRlShowOtp.setVisibility(View.GONE);
        }
        // Runs in both branches, and showOTP applies the same two-flag test: with the overlay
        // hidden it restarts the refresh loop, and with it shown it opens the fingerprint scanner.
        showOTP();
    }
    private void bundleLogic() {
        // The credentials are reloaded on every call, including from onNewIntent, so the drawer,
        // the adapter and the thank-you check see the current database contents.
        credentials = DatabaseHandler.getInstance(context).getAllCred();
        navigationBarLogic();
        setUptoolbar();
        // if it is first time of app launching and not show thanku logic
        PreferenceManager preferenceManager = new PreferenceManager(this);
        if(!preferenceManager.isThankyouMessageDone()){
            // Show Thanku message and set flag preference that thanks message already shown
            showThanqMsg();
            // The flag is set even when showThanqMsg shows nothing, because there are zero or
            // several credentials, so the dialog is only ever tried on the first pass.
            preferenceManager.setThankyouMessage(true);
        }
        /**
         * if nav bar is opened then first close nav bar
         * */
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        generateOTP();
        // Eight digits, day then month then year, used both as preference key and value, so each
        // new day brings a new empty key and another fetch.
        String todaysdate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        String retrivedFlag = MyApplication.getInstance().getSharedPrefString(todaysdate, context);
        if (retrivedFlag.isEmpty()) {
            MyApplication.getInstance().getAssociatedUsers(context, new iPcallBack() {
                @Override
                public void myIpCallBack(String data) {
                    // Only the success reply stores the day's key; any other reply leaves it
                    // empty, so the next bundleLogic call tries again.
                    if (data.equalsIgnoreCase(context.getString(R.string.success))) {
                        MyApplication.getInstance().saveSharedPrefString(todaysdate, todaysdate, context);
                        if (otpsAdapter != null) {
                            otpsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void showThanqMsg() {
        // Shown only when exactly one credential exists.
        if(credentials.size()==1) {
            final CustomDialog customDialog=new CustomDialog(context,1);
            customDialog.show();
            customDialog.getmTvTitle().setText("THANK YOU!");
            customDialog.getmTvMsg().setText("You're a member of our organisation.\nThank you for registration with us.");
            customDialog.getmIvOk().setVisibility(View.VISIBLE);
            customDialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.getmTvTitle().setTextColor(getResources().getColor(R.color.fonts_blue_color));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A successful PIN check hides the overlay the same way a fingerprint match does; a
            // cancelled check closes the screen, and other request codes are ignored.
            if (resultCode == Activity.RESULT_OK && requestCode == SetPin.CHECKPINREQUESTCODE) {
                MyConstants.APP_BACKGROUND = false;
                showConfirmation(null);
            }
            if (resultCode == Activity.RESULT_CANCELED && requestCode == SetPin.CHECKPINREQUESTCODE) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent before the screen is rebuilt.
        setIntent(intent);
        bundleLogic();
    }

    private void generateOTP() {

        // When this check passes, a new adapter bound to the credentials list loaded in
        // bundleLogic replaces the previous one.
        if (DatabaseHandler.getInstance(context).getAllCred() != null) {
            otpsAdapter = new OtpsAdapter(context, credentials);
            recyclerView_otps.setAdapter(otpsAdapter);
        }
        // A new handler and runnable are created and posted right away, once the chain of an
        // earlier call is removed. The runnable refreshes the list and reschedules itself every
        // 1000 ms until the screen is destroyed.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerHandler=new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // refresh the OTP list every second
                try {
                    // With no adapter nothing is rescheduled, so the loop ends; an exception
                    // thrown by the refresh also skips postDelayed, ending the loop after the
                    // toast.
                    if (otpsAdapter != null) {
                        {
                            otpsAdapter.notifyDataSetChanged();
                            timerHandler.postDelayed(timerRunnable,1000);

                        }
                    }
                }catch (Exception e){
                    Toast.makeText(context, "Something goes wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        };
        // The first refresh runs on the next pass of the main-thread queue, not inside this call.
        timerHandler.post(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh so it cannot run after the screen is gone; timerHandler is
        // set during onCreate through bundleLogic.
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void showOTP() {
        AuthPushUtil.getInstance();

        SharedPreferences sharedPreferences=context.getSharedPreferences("sp", MODE_PRIVATE);
        boolean show_popup=sharedPreferences.getBoolean(getString(R.string.show_scanner_popup),false);

        // The inverse of the hideLogic test: codes are regenerated unless the overlay is up, in
        // which case a scan is started and its result comes back through fingCallback.
        if (!show_popup || !MyConstants.APP_BACKGROUND) {
            generateOTP();
        } else {
            getFingerPrintUtils().openFingerScanner();
        }

    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        // Starts with the menu icon; DrawerListener swaps it for the close icon while the drawer
        // slides open.
        tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
        tv_left_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onFragmentInteraction so the toolbar button toggles the drawer
                // the same way as other callers.
                onFragmentInteraction(homeActivity, MyConstants.DRAWERACTION);
            }
        });
    }

    private void clickListeners() {
        mRlAddAccount.setOnClickListener(this);
    }

    private void navigationBarLogic() {
        ArrayList<NavigationDrawerModel> navigationDrawerModels = new ArrayList<>();
        NavigationDrawerModel navigationDrawerModel1 = new NavigationDrawerModel();
        navigationDrawerModel1.setName("Home");
        navigationDrawerModel1.setResourceId(R.drawable.home_icon);
        navigationDrawerModels.add(navigationDrawerModel1);
        NavigationDrawerModel navigationDrawerModel2 = new NavigationDrawerModel();
        navigationDrawerModel2.setName("Pull");
        navigationDrawerModel2.setResourceId(R.drawable.pull_icon);
        navigationDrawerModels.add(navigationDrawerModel2);
        // Adds Launch email at most once, when any credential's pop flag equals "1" ignoring case;
        // the menu order is then Home, Pull, Launch email, Manage Policy, Settings, Logs, About,
        // so every entry after Pull moves down one position when the flag is set.
        for (int i = 0; i < credentials.size(); i++) {
            if (credentials.get(i).getPopFlag().equalsIgnoreCase("1")) {
                NavigationDrawerModel navigationDrawerModel3 = new NavigationDrawerModel();
                navigationDrawerModel3.setName("Launch email");
                navigationDrawerModel3.setResourceId(R.drawable.launch_mail_icon);
                navigationDrawerModels.add(navigationDrawerModel3);
                break;
            }
        }


        NavigationDrawerModel navigationDrawerModel4 = new NavigationDrawerModel();
        navigationDrawerModel4.setName("Manage Policy");
        navigationDrawerModel4.setResourceId(R.drawable.manage_policies);
        navigationDrawerModels.add(navigationDrawerModel4);
        NavigationDrawerModel navigationDrawerModel5 = new NavigationDrawerModel();
        navigationDrawerModel5.setName("Settings");
        navigationDrawerModel5.setResourceId(R.drawable.settings_icon);
        navigationDrawerModels.add(navigationDrawerModel5);
        NavigationDrawerModel navigationDrawerModel6 = new NavigationDrawerModel();
        navigationDrawerModel6.setName("Logs");
        navigationDrawerModel6.setResourceId(R.drawable.logs_icon);
        navigationDrawerModels.add(navigationDrawerModel6);
        NavigationDrawerModel navigationDrawerModel7 = new NavigationDrawerModel();
        navigationDrawerModel7.setName("About");
        navigationDrawerModel7.setResourceId(R.drawable.about_icon);
        navigationDrawerModels.add(navigationDrawerModel7);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayout);
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(context, navigationDrawerModels, drawer);
        recyclerView.setAdapter(navigationDrawerAdapter);
        // Added on the first call only, so one listener follows the drawer.
        if (drawerListener == null) {
            drawerListener = new DrawerListener();
            drawer.addDrawerListener(drawerListener);
        }
    }

    /**
     * Lazily creates one FingerPrintUtils, which getFingPrintUtils also returns.
     */
    public FingerPrintUtils getFingerPrintUtils() {
        if (fingerPrintUtils != null)
            return fingerPrintUtils;


        fingerPrintUtils = new FingerPrintUtils(context);
        return fingerPrintUtils;
    }

    @Override
    public void fingCallback(byte[] templates) {
        // The templates are passed along, but showConfirmation does not read its argument.
        showConfirmation(templates);
    }

    /**
     * Hides the OTP overlay and clears the background flag.
     */
    public void showConfirmation(byte[] data) {
        mRlShowOtp.setVisibility(View.GONE);
        MyConstants.APP_BACKGROUND = false;
    }

    @Override
    public FingerPrintUtils getFingPrintUtils() {
        return getFingerPrintUtils();
    }

    public void findViewsByIds() {
        mRlShowOtp =  findViewById(R.id.rl_showotp);
        mRlAddAccount = findViewById(R.id.rel_bottom_btn);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        recyclerView_otps = findViewById(R.id.recyclerview_otps);
        recyclerView = findViewById(R.id.recyclerview);
        // The layout manager is set once here, while generateOTP swaps adapters later.
        recyclerView_otps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        // Add account opens the activation screen in the default build, or the QR registration
        // screen when MyConstants.isGeneric is true.
        if (view.getId() == R.id.rel_bottom_btn) {
            if (!MyConstants.isGeneric) {
                MyApplication.getInstance().intentTransaction(context, LoginActivationScreen.class, null);
            } else {
                MyApplication.getInstance().intentTransaction(context, RegisterActivityUsingQR.class, null);
            }
        }
    }

    @Override
    public void onFragmentInteraction(Object mActivity, String tag) {
        // Only DRAWERACTION is handled, and any other tag is ignored.
        switch (tag) {
            case MyConstants.DRAWERACTION:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }else{
                    drawer.openDrawer(Gravity.LEFT);
                }
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Flips the toolbar's left view around its X axis as the drawer slides, turning it 180 degrees
     * when fully open. The icon switches at half open: an offset of 0.4 gives 72 and keeps the
     * menu icon, while 0.5 gives 90 and shows the close icon.
     */
    public class DrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            float moveFactor = slideOffset * 180;
            tv_left_tool.setRotationX(moveFactor);
            if (moveFactor < 90) {
                tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
            } else {
                tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close_menu, 0, 0, 0);
            }
        }

        /**
         * Opened, closed and state-change events need no handling; only sliding drives the icon.
         */
        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

}
