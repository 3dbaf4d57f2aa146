/*
 * Lists stored credentials and reports a tap to a listener as a position. A credential with no app
 * IP stays in the adapter but is bound as a zero-size row, so adapter positions keep matching the
 * indexes of the credentials list. The row for the credential currently selected in MyApplication
 * is drawn in blue, and every other row in gray.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.model.Credentials;

import java.util.ArrayList;

public class SimpleTextViewAdapter extends RecyclerView.Adapter<SimpleTextViewAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType: showCred for a credential with an app IP,
     * hideCred for one without.
     */
    int showCred = 1;
    int hideCred = 2;
    Context context;
    ArrayList<Credentials> credentials;
    OnItemClickListener onItemClickListener;

    public SimpleTextViewAdapter(Context context, ArrayList<Credentials> credentials, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.credentials = credentials;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return credentials.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simpletextview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder mViewHolder, int position) {

        if (getItemViewType(position) == showCred) {
            Credentials credential = credentials.get(position);
            // The title is the user text with "(domain-application)" on a second line, for example
            // "user\n(corp-mail)".
            mViewHolder.tvTitle.setText(MyApplication.getInstance().getUserText(context, credential.getUserxml()) + "\n(" + credential.getDomainName() + "-" + credential.getApplication()+ ")");

            // The current credential is looked up again for each bound row, and autoid values are
            // compared with ==.
            if (MyApplication.getInstance().getCurrentCredentials(context).getAutoid() == credential.getAutoid()) {
                mViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.fonts_blue_color));
            } else {
                mViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.fonts_gray_color));
            }

            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, and it maps straight to a credentials
                    // index because hidden rows are never dropped from the list.
                    onItemClickListener.onItemClick(mViewHolder.getLayoutPosition());
                }
            });
            // Full-size params are set again here, because a recycled holder may have been shrunk
            // to zero by an earlier hidden row.
            mViewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            // Zero width and height keep the item in the list while it takes no space on screen.
            mViewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // A null or empty app IP hides the row.
        if(credentials.get(position).getAppIp()==null || credentials.get(position).getAppIp().isEmpty()){
            return hideCred;
        }else{
            return showCred;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so an item's ID changes when an item earlier in the
        // list is inserted or removed.
        return position;
    }

}
