/*
 * Provides a base screen with a navigation drawer, a custom toolbar and a content container that
 * subclasses fill through the overridden setContentView methods. In onCreate it loads stored
 * credentials, builds the drawer entries from them and from MyConstants flags, wires the toolbar
 * menu button to the drawer, and can run device checks that close the screen before anything else
 * happens. If the checks pass, a version lookup runs at most once per calendar day and may offer a
 * store update dialog. A network broadcast receiver is registered while the screen is resumed and
 * removed on pause.
 */
package com.velvaza.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.activity.SplashActivity;
import com.velvaza.adapter.NavigationDrawerAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.interfaces.OnFragmentInteractionListener;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NavigationDrawerModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.CheckSecurityProvider;
import com.velvaza.utils.CheckVersionAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyNavigationBaseActivity extends AppCompatActivity
        implements OnFragmentInteractionListener {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    public String TAG = this.getClass().getSimpleName();
    public NavigationView navigationView;
    public DrawerLayout drawer;
    public RecyclerView recyclerView;
    public TextView tv_left_tool, tv_right_tool;
    public ImageView img_right_tool;
    public Toolbar toolbar;
    public Activity activity;
    public Context context;

    /**
     * Loaded once in onCreate, before navigationBarLogic reads it to decide whether to add the
     * email entry; it is not reloaded later in this class.
     */
    public ArrayList<Credentials> credentials;
    /**
     * Every subclass layout is added into this container, so it must be found before any subclass
     * calls setContentView.
     */
    public FrameLayout view_stub;
    public AuthPushUtil authPushUtil;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout goes through super directly because the overridden setContentView in
        // this class would only add views into view_stub.
        super.setContentView(R.layout.app_baselayout);

        view_stub = findViewById(R.id.view_stub);

        context =this;
        activity = this;
        credentials = DatabaseHandler.getInstance(this).getAllCred();
        authPushUtil = AuthPushUtil.getInstance();
        PreferenceManager pref = new PreferenceManager(this);
        // With no stored credentials the thank-you flag is reset to false.
        if(credentials.size() == 0){
            pref.setThankyouMessage(false);
        }

        /*
        *  Custom Toolbar
        * */
        toolbar = findViewById(R.id.toolbar);

        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        recyclerView = findViewById(R.id.recyclerview);

        // Must run after credentials and drawer are assigned, since it reads both.
        navigationBarLogic();

        setUptoolbar();

        if (MyConstants.isdeviceCheckup) {
            // Each failed check names its reason in a toast, in this priority: root, USB
            // debugging, emulator, then an outdated security provider. Finishing and returning
            // also skips the version check.
            if (isRooted() || checkUsbDebugging() || checkRunningonEmulator() || !isSecurityUpdated()) {
                if (isRooted()) {
                    MyApplication.getInstance().showToast(context, getString(R.string.deviceisrooted));
                } else if (checkUsbDebugging()) {
                    MyApplication.getInstance().showToast(context, getString(R.string.checkusbdeugging));
                } else if (checkRunningonEmulator()) {
                    MyApplication.getInstance().showToast(context, getString(R.string.checkandroidemulator));
                } else if (!isSecurityUpdated()) {
                    MyApplication.getInstance().showToast(context, getString(R.string.securitynotupdated));
                }
                finish();
                return;
            }
        }
        checkLatestVersion();

    }


    @Override
    public void setContentView(int layoutResID) {
        // Calls made before view_stub is assigned in onCreate are silently ignored, so subclasses
        // must call super.onCreate first.
        if (view_stub != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflating with attachToRoot false and then adding with full-size params makes the
            // subclass layout fill the container.
            View stubView = inflater.inflate(layoutResID, view_stub, false);
            view_stub.addView(stubView, lparams);
        }
    }

    @Override
    public void setContentView(View view) {
        if (view_stub != null) {
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, lparams);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view_stub != null) {
            view_stub.addView(view, params);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see the newest launch data while
        // this instance is reused.
        setIntent(intent);
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    private void setUptoolbar() {

        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        tv_right_tool = findViewById(R.id.toolbar_right_tv);

        // Starts with the menu icon, and DrawerListener swaps it as the drawer slides.
        tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0,
                0);

        tv_left_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click goes through onFragmentInteraction, so the toolbar button and
                // fragments toggle the drawer by the same path.
                onFragmentInteraction(activity, MyConstants.DRAWERACTION);
            }
        });

    }

    @Override
    public void onFragmentInteraction(Object source, String action) {
        // Only DRAWERACTION is handled and any other action does nothing; the drawer closes if
        // open, otherwise it opens.
        switch (action) {

            case MyConstants.DRAWERACTION:
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    /*
    * User Defined interface for handling various Events in Fragment
    * */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registration errors are caught and printed so a failure here never stops the screen
            // from resuming.
            registerReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver(),
                    MyApplication.getInstance().getIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, for example after a failed
            // registration, and the catch keeps onPause from crashing.
            unregisterReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void navigationBarLogic() {
        // Entries appear in insertion order. For example, with one credential whose pop flag is
        // "1" and both hide flags false, the list is Home, Pull, Launch email, overview, settings,
        // logs, about and help, eight rows in all.
        ArrayList<NavigationDrawerModel> data = new ArrayList<NavigationDrawerModel>();

        /* Adding Links to Navigation Drawer */

        NavigationDrawerModel navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.home);
        navigationDrawerModel.setResourceId(R.drawable.home_icon);
        data.add(navigationDrawerModel);
        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName("Pull");
        navigationDrawerModel.setResourceId(R.drawable.pull_icon);
        data.add(navigationDrawerModel);

        // The break adds at most one email entry, however many credentials carry the flag.
        for (int i = 0; i < credentials.size(); i++) {
            if(credentials.get(i).getPopFlag().equalsIgnoreCase("1")){
                navigationDrawerModel = new NavigationDrawerModel();
                navigationDrawerModel.setName("Launch email");
                navigationDrawerModel.setResourceId(R.drawable.launch_mail_icon);
                data.add(navigationDrawerModel);
                break;
            }
        }


        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.overview);
        navigationDrawerModel.setResourceId(R.drawable.manage_policies);
        // The overview entry is built every time but added only when the hide flag is false.
        if (!MyConstants.hide_ManageAcc_AddNew_DelUser_NoQR)
            data.add(navigationDrawerModel);
        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.settings);
        navigationDrawerModel.setResourceId(R.drawable.settings_icon);
        data.add(navigationDrawerModel);
        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.logs);
        navigationDrawerModel.setResourceId(R.drawable.logs_icon);
        data.add(navigationDrawerModel);
        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.about);
        navigationDrawerModel.setResourceId(R.drawable.about_icon);
        data.add(navigationDrawerModel);
        navigationDrawerModel = new NavigationDrawerModel();
        navigationDrawerModel.setName(MyConstants.help);
        navigationDrawerModel.setResourceId(R.drawable.help_icon);

        if(!MyConstants.hide_Help) {
            data.add(navigationDrawerModel);
        }
        /* Handling Events for Navigation Drawer*/

// vertical LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(context, data,drawer);
        recyclerView.setAdapter(adapter);

        // The listener reads tv_left_tool, which setUptoolbar assigns after this method returns;
        // the listener is only called once the drawer moves.
        DrawerListener drawerListener = new DrawerListener();

        drawer.addDrawerListener(drawerListener);
    }




    private boolean checkLatestVersion(){
        // The splash screen never starts the version check.
        if (activity instanceof SplashActivity) {
            return false;
        }

        // The key is today's date as six digits, day, month and two-digit year, so a new day gives
        // a new key with nothing stored yet.
        final String todaysdate  = new SimpleDateFormat("ddMMyy", Locale.getDefault()).format(new Date());
        String storedDate = MyApplication.getInstance().getSharedPrefString(todaysdate,context);
        // the version check runs at most once a day
        if(storedDate.isEmpty()) {
        new CheckVersionAsync(context, new OnMessageRecieveCallBack() {

            @Override
            public void onMessageRecieve(String message) {

                // Today's key is stored before the versions are read, so even a failed lookup of
                // the installed version counts as today's check.
                MyApplication.getInstance().saveSharedPrefString(todaysdate,todaysdate, context);

                String currentVersion = null;
                try {
                    currentVersion = MyNavigationBaseActivity.this.getPackageManager().getPackageInfo(MyNavigationBaseActivity.this.getPackageName(), 0).versionName;
                    if(message !=null && !message.isEmpty()) {
                        // Both versions are compared part by part as numbers. For example,
                        // installed "2.9" against store "2.10" shows the update dialog, while an
                        // empty or null store value skips the comparison.
                        if (MyAppcompatActivity.compareVersions(currentVersion, message) < 0) {
                            showUpdateVersionDialog();
                        }
                    }
                    Log.d("update", "Current version " + currentVersion + "playstore version " + message);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

                private void showUpdateVersionDialog() {

                final CustomDialog dialog = new CustomDialog(context, "Alert", "Update Required", 2);
                dialog.show();
                dialog.getmTvTitle().setText("Update Required!");
                dialog.getmTvMsg().setText("Update it now?");
                dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // The store app URI is tried first, and the web page opens only when
                            // no activity can handle it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
                dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }).execute();
        }

        return false;
    }

    /**
     * Check for all criterias for Root or Jailbreak
     *
     * @return true if any condition satisfies
     */
    public static boolean isRooted() {
        // The three checks run in order and return at the first hit, so the shell command runs
        // only if the first two fail.
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            // Errors while checking the file are ignored and the next check runs.
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }


        return canExecuteCommand("/system/xbin/which", "su");
    }


    /**
     * to check for USB Degugging in device
     */
    private boolean checkUsbDebugging() {
        // A missing setting reads as 0, so it counts as debugging off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;

    }

    /**
     * Returns true only when the command exits with 0, as which does when it finds the name.
     */
    private static boolean canExecuteCommand(String... command) {
        boolean executedSuccesfully;
        try {
            // waitFor blocks the calling thread until the process ends. Any exception, such as the
            // binary being absent, yields false.
            Process process = Runtime.getRuntime().exec(command);
            executedSuccesfully = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    /**
     * to check if the device is Emulator
     *
     * @return true if device is Emulator
     */

    private static boolean checkRunningonEmulator() {

        // Only a manufacturer value of "unknown", in any letter case, counts as an emulator.
        if (Build.MANUFACTURER.equalsIgnoreCase("unknown")) {
            return true;
        }
        return false;

    }

    /**
     * to check if the security provider of particular android version has been updated or not
     *
     * @return true if it is updated
     */
    private boolean isSecurityUpdated() {
        return new CheckSecurityProvider(context).checkMethod();
    }

    public class DrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

            // The slide offset runs from 0 when closed to 1 when open, so rotation spans 0 to 180
            // degrees. At offset 0.5 the rotation is exactly 90 and the close icon is shown, so
            // the icon swaps at the halfway point while the view is edge-on.
            float drawerRotation = slideOffset * 180;
            tv_left_tool.setRotationX(drawerRotation);

            if (drawerRotation < 90) {
                tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
            } else {
                tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close_menu, 0, 0, 0);

            }
        }

        /**
         * Open, close and state-change events need no handling, because onDrawerSlide already sets
         * the icon.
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
