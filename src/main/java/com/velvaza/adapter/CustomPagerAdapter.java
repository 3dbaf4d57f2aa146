/*
 * Feeds a ViewPager with one image page per ModelObject, setting each page's image from the
 * object's getLayoutResId. instantiateItem returns the inflated view itself as the page key. That
 * is why isViewFromObject compares by identity, and why destroyItem can cast the key back to a
 * View and remove it.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.velvaza.R;
import com.velvaza.model.ModelObject;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    ArrayList<ModelObject> modelObjects;
    public CustomPagerAdapter(Context context, ArrayList<ModelObject> modelObjects) {
        mContext = context;
        this.modelObjects = modelObjects;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ModelObject modelObject = modelObjects.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without attaching and then added by hand, since a PagerAdapter must put the
        // page into the container itself.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_viewpager, collection, false);
        ((ImageView) layout.findViewById(R.id.img_placeholder)).setImageResource(modelObject.getLayoutResId());
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return modelObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
