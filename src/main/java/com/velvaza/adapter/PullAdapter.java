/*
 * Shows pending notification requests in a RecyclerView and turns a tap on a row into navigation
 * to the screen that handles that request. Each row shows the user, organization, app name, IP,
 * date, time and a "city,country" location, and a null field shows as empty text. A tap converts
 * the tapped NotificationModel to JSON with Gson and chooses the target activity from the item's
 * extra-security value. It passes the JSON as the "Notification_Details" extra, finishes the host
 * activity and removes the row from the shared list. The context must be an Activity, because the
 * click handler casts it in order to finish it.
 */
package com.velvaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class PullAdapter extends RecyclerView.Adapter<PullAdapter.ViewHolder> {

    Context context;
    /**
     * This is the caller's list, not a copy, so a row removed on tap also disappears from the
     * caller's list.
     */
    ArrayList<NotificationModel> list;
    OnItemClickListener onItemClickListener;


    public PullAdapter(Context context, ArrayList<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pull, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTxtName.setText(
                MyApplication.getInstance().getUserText(context,
                        (list.get(position).getUser() != null ? list.get(position).getUser() : "")));
        holder.mTxtOrgName.setText(list.get(position).getOrganization() != null ? list.get(position).getOrganization() : "");
        holder.mTxtAppName.setText(list.get(position).getAppName() != null ? list.get(position).getAppName() : "");
        holder.mTxtIp.setText(list.get(position).getIP() != null ? list.get(position).getIP() : "");
        holder.mTxtDate.setText(Utilities.convertDate(list.get(position).getDate()) != null ? Utilities.convertDate(list.get(position).getDate()) : "");
        holder.mTxtTime.setText(Utilities.convertTime(list.get(position).getDate()) != null ? Utilities.convertTime(list.get(position).getDate()) : "");
        // The comma is added only when a city is present. A city "A" with no country shows "A,",
        // and a country with no city shows without a leading comma.
        holder.mTxtLocation.setText((list.get(position).getCity() != null && !list.get(position).getCity().isEmpty() ? list.get(position).getCity() + "," : "") + (list.get(position).getCountry() != null && !list.get(position).getCountry().isEmpty() ? list.get(position).getCountry() : ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Gson gson = new Gson();
                    // The item is read at its current adapter position rather than the bound
                    // position, because earlier removals can shift rows after binding.
                    String strNotification = gson.toJson(list.get(holder.getAdapterPosition()), NotificationModel.class);
                    // This conversion runs before any branch, so a Gson or JSON failure reaches
                    // the catch before any activity starts or any row is removed.
                    JSONObject jsonObject = new JSONObject(strNotification);
                    // A null extra-security value means a plain request, so the data is saved
                    // through AuthPushUtil and RequestActivity opens with "from" set to the pull
                    // string. The value "true" opens ExtraSecurityActivity and "deny" opens
                    // UpdateMail, both matched ignoring case. Any other value starts nothing.
                    if (list.get(holder.getAdapterPosition()).getExtraSecurity() == null) {
                        AuthPushUtil.saveNotificationData(context, jsonObject);
                        Intent intent = new Intent(context, RequestActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target that is
                        // already on the back stack, clearing the activities above it, instead of
                        // stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("Notification_Details", strNotification);
                        intent.putExtra("from", context.getString(R.string.pull));
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else if (list.get(holder.getAdapterPosition()).getExtraSecurity().equalsIgnoreCase("true")) {
                        Intent intent = new Intent(context, ExtraSecurityActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("Notification_Details", strNotification);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else if (list.get(holder.getAdapterPosition()).getExtraSecurity().equalsIgnoreCase("deny")) {
                        Intent intent = new Intent(context, UpdateMail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("Notification_Details", strNotification);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                    /*Remove the handled item from the list*/
                    int position = holder.getAdapterPosition();
                    // This runs after startActivity and finish(), so the row is removed even when
                    // an unrecognized extra-security value opened no screen.
                    list.remove(position);
                    // Notifies only this removal, so later rows shift up without the whole list
                    // being rebound.
                    notifyItemRemoved(position);
                } catch (Exception e) {
                    // Any failure is only logged, including a context that is not an Activity. If
                    // it happens before the removal, the row stays in the list.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the seven text views once per holder, so binding does not search the layout again
     * for every row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtDate, mTxtTime, mTxtName, mTxtOrgName, mTxtAppName, mTxtIp, mTxtLocation;

        public ViewHolder(final View itemView) {
            super(itemView);
            mTxtDate = itemView.findViewById(R.id.txt_date);
            mTxtTime = itemView.findViewById(R.id.txt_time);
            mTxtName = itemView.findViewById(R.id.txt_name);
            mTxtOrgName = itemView.findViewById(R.id.txt_org_name);
            mTxtAppName = itemView.findViewById(R.id.txt_app_name);
            mTxtIp = itemView.findViewById(R.id.txt_ip);
            // The location text, which combines city and country, goes into the view with id
            // txt_country.
            mTxtLocation = itemView.findViewById(R.id.txt_country);
        }
    }
}
