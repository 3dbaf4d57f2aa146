/*
 * Runs a swipeable help tour whose pages depend on a help code read from the "bundle" extra.
 * WEBLOGIN gives six images and IMAP gives two, and each list ends with a plain colour page.
 * bundleLogic builds the adapter, draws the page dots and installs a page listener. That listener
 * redraws the dots and, once the user drags towards the colour page, opens HelpActivity and
 * finishes. The skip text opens HelpActivity directly. onNewIntent stores the new intent and
 * rebuilds everything for its code.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvaza.R;
import com.velvaza.adapter.CustomPagerAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.model.ModelObject;
import com.velvaza.utils.MyConstants;

import java.util.ArrayList;

public class ViewPagerActivity extends MyAppcompatActivity implements View.OnClickListener{
    ViewPager viewPager;
    ImageView img_left,img_right,img_right_tool;
    TextView tv_left_tool,tv_skip;
    LinearLayout ll_rolls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.activity_view_pager);
        findViewByIds();
        clickListeners();
        bundleLogic();
    }

    private void bundleLogic() {
        if(getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                // Bundle.getInt returns 0 for an absent key, so the -1 check filters only an
                // explicit -1.
                int key = bundle.getInt(MyConstants.HelpCode.key);
                if(key!=-1){
                    // Built fresh on each call; the page listener below captures this list, so
                    // each rebuild uses its own pages.
                    ArrayList<ModelObject> modelObjects=new ArrayList<>();
                    if(key==MyConstants.HelpCode.WEBLOGIN){
                        modelObjects.add(new ModelObject(R.drawable.one));
                        modelObjects.add(new ModelObject(R.drawable.two));
                        modelObjects.add(new ModelObject(R.drawable.three));
                        modelObjects.add(new ModelObject(R.drawable.four));
                        modelObjects.add(new ModelObject(R.drawable.five));
                        modelObjects.add(new ModelObject(R.drawable.six));
                        // The trailing colour entry works as an exit page: approaching it ends the
                        // tour, and addBottomDots gives it no dot.
                        modelObjects.add(new ModelObject(R.color.colorPrimary));
                        CustomPagerAdapter customPagerAdapter=new CustomPagerAdapter(context,modelObjects);
                        viewPager.setAdapter(customPagerAdapter);
                    }else if(key==MyConstants.HelpCode.IMAP) {
                        modelObjects.add(new ModelObject(R.drawable.seven));
                        modelObjects.add(new ModelObject(R.drawable.eight));
                        modelObjects.add(new ModelObject(R.color.colorPrimary));
                        CustomPagerAdapter customPagerAdapter=new CustomPagerAdapter(context,modelObjects);
                        viewPager.setAdapter(customPagerAdapter);
                    }
                    viewPagerLogic(modelObjects);
                    // Draws dots for the first page before any swipe happens.
                    addBottomDots(0);
                    if(viewPager != null){
                        // A new intent's listener takes the place of the earlier one.
                        viewPager.clearOnPageChangeListeners();
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {
                                // Scrolling past the second-to-last page opens the home screen
                                // once and closes the tour
                                if (i == viewPager.getAdapter().getCount() -2 && v > 0.01 && !isFinishing()) {
                                    // With WEBLOGIN's seven pages the trigger is position 5, the
                                    // sixth image; with IMAP's three pages it is position 1.
                                    // Offsets at or below 0.01 are ignored so a tiny drag does not
                                    // end the tour.
                                    launchHomeScreen();
                                    finish();
                                }
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // Each settled page refreshes the arrow visibility and repaints
                                // the dots so the highlighted dot follows the page.
                                viewPagerLogic(modelObjects);
                                addBottomDots(i);
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });
                    }
                }
            }
        }
    }
    private void launchHomeScreen() {
        MyApplication.getInstance().intentTransaction(context,HelpActivity.class,null);
    }

    private void addBottomDots(int currentPage) {
        // Dots are rebuilt from scratch on every call. The loop stops at len-1 so the colour page
        // gets none: seven pages give six dots, and with currentPage 2 the third dot is blue and
        // the rest white.
        int len=viewPager.getAdapter().getCount();
        ImageView[] imageView= new ImageView[len];
        // Clearing first keeps dots from accumulating across page changes and rebuilt intents.
        ll_rolls.removeAllViews();
        for(int i=0;i<len-1;i++){
            imageView[i]=new ImageView(this);
            imageView[i].setPadding(getResources().getDimensionPixelSize(R.dimen.common_padding),getResources().getDimensionPixelSize(R.dimen.common_padding),getResources().getDimensionPixelSize(R.dimen.common_padding),getResources().getDimensionPixelSize(R.dimen.common_padding));
            if(i==currentPage){
                imageView[i].setImageResource(R.drawable.blue_dots);
            }else{
                imageView[i].setImageResource(R.drawable.white_dots);
            }
            ll_rolls.addView(imageView[i]);
        }
    }

    private void viewPagerLogic( ArrayList<ModelObject> modelobjects) {
        if(viewPager.getCurrentItem() == 0){
            img_left.setVisibility(View.GONE);
        }else{
            img_left.setVisibility(View.GONE);
        }
        if(viewPager.getCurrentItem() ==  modelobjects.size()-1){
            img_right.setVisibility(View.GONE);
        }else{
            img_right.setVisibility(View.GONE);
        }
    }

    private void clickListeners() {
        // Views must already be found, since these listeners are attached to them.
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
    }

    private void findViewByIds() {
        viewPager=findViewById(R.id.viewpager);
        img_left=findViewById(R.id.img_left);
        img_right=findViewById(R.id.img_right);
        ll_rolls=findViewById(R.id.ll_rolls);
        tv_skip=findViewById(R.id.tv_skip);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets bundleLogic read the new help code and rebuild the
        // pages, dots and listener.
        setIntent(intent);
        bundleLogic();
    }

    private void setUptoolbar() {
        tv_left_tool=findViewById(R.id.toolbar_left_tv);
        img_right_tool=findViewById(R.id.toolbar_center_img);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left:
                if(viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }
                break;

            case R.id.img_right:
                if(viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
                break;

            case R.id.tv_skip:
                // Unlike the swipe exit, skip opens HelpActivity without finishing this activity.
                launchHomeScreen();
                break;

        }
    }
}
