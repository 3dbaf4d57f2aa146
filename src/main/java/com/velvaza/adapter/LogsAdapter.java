/*
 * Shows a list of Logs entries, one row each, with user, app, IP, query, location and time, plus
 * an icon for the outcome. The adapter keeps the caller's list itself, and getData returns that
 * same list. A caller can change it and then notify the adapter to show the change.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.model.Logs;

import java.util.ArrayList;

public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.Myviewholder> {


    private Context mContext;

    private ArrayList<Logs> mLogsList;

    public LogsAdapter(Context context, ArrayList<Logs> list) {
        mContext = context;
        mLogsList=list;
    }

    @Override
    public int getItemCount() {
        return mLogsList.size();
    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_logs , parent, false);
        return new Myviewholder(view);
    }

    @Override
    public void onBindViewHolder(Myviewholder myviewholder, int position) {
        // The user text goes through MyApplication.getUserText with the context instead of being
        // shown as stored.
        myviewholder.mTxtUserName.setText(MyApplication.getInstance().getUserText(mContext,mLogsList.get(position).getUsrName()));
        myviewholder.mTxtAppName.setText(mLogsList.get(position).getAppName());
        myviewholder.mTxtIp.setText(mLogsList.get(position).getIpAdd());
        myviewholder.mTxtEmailAuth.setText(mLogsList.get(position).getUsrQuery());
        myviewholder.mTxtLocation.setText(mLogsList.get(position).getUsrLoc());
        myviewholder.mTxtDateTime.setText(mLogsList.get(position).getFormatedDT());
        // 1 = approved, 0 = denied, anything else = timed out
        if(mLogsList.get(position).getUsrResult()==1){
            myviewholder.img_decision.setImageResource(R.drawable.ic_check);
            // SRC_IN keeps the icon's shape and replaces its colour with the tint, so each
            // drawable takes a single flat colour.
            myviewholder.img_decision.setColorFilter(ContextCompat.getColor(mContext, R.color.green_color), android.graphics.PorterDuff.Mode.SRC_IN);

        } else if(mLogsList.get(position).getUsrResult()==0){
            myviewholder.img_decision.setImageResource(R.drawable.ic_clear);
            myviewholder.img_decision.setColorFilter(ContextCompat.getColor(mContext, R.color.red_color), android.graphics.PorterDuff.Mode.SRC_IN);

        }else{
            myviewholder.img_decision.setImageResource(R.drawable.ic_timer_off_black_24dp);
            myviewholder.img_decision.setColorFilter(ContextCompat.getColor(mContext, R.color.white_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns the backing list, not a copy, so changes made through it appear after the next
     * notify.
     */
    public ArrayList<Logs> getData(){
        return mLogsList;
    }

    public class Myviewholder extends RecyclerView.ViewHolder {

        private TextView mTxtUserName;
        private TextView mTxtAppName;
        private TextView mTxtIp;
        private TextView mTxtEmailAuth;
        private TextView mTxtLocation;
        private TextView mTxtDateTime;

        ImageView img_decision;

        public Myviewholder(View itemView) {
            super(itemView);

            mTxtUserName = itemView.findViewById(R.id.txt_user);
            mTxtAppName = itemView.findViewById(R.id.txt_appname);
            mTxtIp = itemView.findViewById(R.id.txt_ip);
            mTxtEmailAuth = itemView.findViewById(R.id.txt_email_auth);
            mTxtLocation = itemView.findViewById(R.id.txt_country);
            mTxtDateTime = itemView.findViewById(R.id.txt_date_time);
            img_decision =itemView.findViewById(R.id.img_decision);
        }
    }
}
