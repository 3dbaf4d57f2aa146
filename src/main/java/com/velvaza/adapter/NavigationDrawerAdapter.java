/*
 * Binds each NavigationDrawerModel to a row showing its name and icon, and gives every row a click
 * listener. A tap closes the drawer if it is open on the start side, then hands the entry's name
 * to openEntry, which starts the matching screen through MyApplication or launches mail. The
 * adapter keeps the very list and drawer it was given, so rows always reflect that list object.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.activity.AboutActivity;
import com.velvaza.activity.HelpActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.SettingActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.model.NavigationDrawerModel;
import com.velvaza.utils.MyConstants;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer. A tap closes the drawer and opens the entry's screen, matched by
 * the entry's name, so the list may leave entries out without shifting the targets.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * Used only to start screens; the inflater takes its context from the parent view instead.
     */
    private Context context;
    private ArrayList<NavigationDrawerModel> data;
    /**
     * May be null; the click handler then just skips closing and still opens the entry.
     */
    private DrawerLayout drawer;

    public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerModel> data, DrawerLayout drawer) {
        this.context = context;
        this.data = data;
        this.drawer = drawer;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation_drawer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The listener captures this row's model, and each rebind replaces the listener, so a
        // recycled row always opens its current entry.
        final NavigationDrawerModel model = data.get(position);
        holder.tvName.setText(model.getName());
        holder.imgIcon.setImageResource(model.getResourceId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an open drawer is closed; the entry is opened either way.
                if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
                openEntry(model.getName());
            }
        });
    }

    /**
     * Compares case-insensitively and the first match wins; a name matching no branch does
     * nothing, and a null name throws on the first comparison. Two names are literals, the rest
     * come from MyConstants.
     */
    private void openEntry(String name) {
        if (name.equalsIgnoreCase(MyConstants.home)) {
            // No extras are passed to any of these screens.
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null);
        } else if (name.equalsIgnoreCase("Pull")) {
            MyApplication.getInstance().intentTransaction(context, PullActivity.class, null);
        } else if (name.equalsIgnoreCase("Launch email")) {
            // The one entry that changes no screen here; it is handed to MyApplication.launchMail.
            MyApplication.getInstance().launchMail(context);
        } else if (name.equalsIgnoreCase(MyConstants.overview)) {
            MyApplication.getInstance().intentTransaction(context, ManagePolicyActivity.class, null);
        } else if (name.equalsIgnoreCase(MyConstants.settings)) {
            MyApplication.getInstance().intentTransaction(context, SettingActivity.class, null);
        } else if (name.equalsIgnoreCase(MyConstants.logs)) {
            MyApplication.getInstance().intentTransaction(context, LogsActivity.class, null);
        } else if (name.equalsIgnoreCase(MyConstants.about)) {
            MyApplication.getInstance().intentTransaction(context, AboutActivity.class, null);
        } else if (name.equalsIgnoreCase(MyConstants.help)) {
            MyApplication.getInstance().intentTransaction(context, HelpActivity.class, null);
        }
    }

    /**
     * Looks up both views once per inflated row, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView imgIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_drawer_name);
            imgIcon = itemView.findViewById(R.id.img_drawer_icon);
        }
    }
}
