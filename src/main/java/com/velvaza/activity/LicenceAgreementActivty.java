/*
 * Shows the license terms as HTML and, when the bottom button is pressed, stores the acceptance in
 * PreferenceManager and moves on to the activation screen or the QR registration screen, depending
 * on MyConstants.isGeneric. The toolbar offers a back arrow only when saved credentials already
 * exist.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.PreferenceManager;

public class LicenceAgreementActivty extends MyAppcompatActivity{

    private RelativeLayout mRlLicecenAgreement;
    ScrollView scrollView;
    View view;
    boolean isScrolledBottom=false;

    TextView tv_left_tool;
    ImageView img_right_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_terms_condition);

        final PreferenceManager pref=new PreferenceManager(this);

        mRlLicecenAgreement= findViewById(R.id.rel_bottom_btn);
        scrollView=findViewById(R.id.scrollView);
        view=findViewById(R.id.view);
        ((TextView) findViewById(R.id.tv_licence_text)).setText(Html.fromHtml(MyConstants.licenseTermsText));
        setUptoolbar();
        // The flag is set to true and the view is hidden before the click listener is attached, so
        // the button acts on the first press.
        isScrolledBottom=true;
        view.setVisibility(View.GONE);
        mRlLicecenAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isScrolledBottom){
                    // Acceptance is stored before the next screen starts, and finish removes this
                    // screen, so back does not return to it.
                    pref.setLicecenseAgreement(true);
                    if (!MyConstants.isGeneric) {
                        Intent intent = new Intent(LicenceAgreementActivty.this, LoginActivationScreen.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LicenceAgreementActivty.this, RegisterActivityUsingQR.class);
                        startActivity(intent);
                        finish();
                    }

                }else {
                    MyApplication.getInstance().showToast(context, "Please read full license agreement in order to proceed.");
                }
            }
        });
    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        // A null or empty credentials list clears the icon and leaves a click handler that does
        // nothing.
        if(credentials!=null && credentials.size()!=0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

}
