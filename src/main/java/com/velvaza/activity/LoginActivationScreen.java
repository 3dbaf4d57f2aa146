package com.velvaza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvaza.R;
import com.velvaza.adapter.LoginViewPagerAdapter;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.OnFragmentInteractionListener;
import com.velvaza.utils.MyConstants;
import com.google.android.material.tabs.TabLayout;

/**
 * Activation screen with two tabs: "QR Code" (QRCodeFragment) and "Domain ID" (UserIDFragment).
 * The "isUpdate" flag of the "bundle" extra tells both pages whether a licence is being
 * revalidated rather than activated.
 */
public class LoginActivationScreen extends MyAppcompatActivity implements OnFragmentInteractionListener {
    TextView tv_left_tool;
    ImageView img_right_tool;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activation);
        setUptoolbar();
        findViewByIds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUptoolbar();
    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);

        // The back arrow shows only when an account already exists; a first activation has
        // nowhere to go back to.
        if (credentials == null || credentials.size() == 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void findViewByIds() {
        viewPager = findViewById(R.id.viewpager_login);
        tabLayout = findViewById(R.id.tablayout_login);
        viewPager.setAdapter(new LoginViewPagerAdapter(getSupportFragmentManager()));
        // The tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Read from the current intent each time, so the pages get the right value whenever they ask.
     * False when the screen was opened without a bundle.
     */
    public boolean getUpdate() {
        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            return bundle != null && bundle.getBoolean(MyConstants.isUpdate, false);
        }
        return false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d(TAG, "onFragmentInteraction " + uri);
    }

    @Override
    public void onFragmentInteraction(Object source, String action) {
        Log.d(TAG, "onFragmentInteraction " + action);
    }
}
