/*
 * Lists every country from a policy model as a checkable row and lets the list be narrowed by a
 * name search. dataRefresh wraps each country string in a new unchecked CountryPolicyImposed and
 * fills two lists: countryModels holds every row and filteredModels holds the rows on screen. Both
 * lists hold the same objects, so a tick made during a search stays on the object after the search
 * is cleared. getCountryModels then reads the ticks from the full list.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.model.policypackage.ManagePolicyModelMain;

import java.util.ArrayList;

public class AddCountryAdapter extends RecyclerView.Adapter<AddCountryAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    /**
     * countryModels is the full set built by dataRefresh. filteredModels is what getItemCount and
     * onBindViewHolder read, and the filter's results replace it.
     */
    ArrayList<CountryPolicyImposed> countryModels,filteredModels;
    private ManagePolicyModelMain managePolicyModelMain;

    public AddCountryAdapter(Context context, ManagePolicyModelMain managePolicyModelMain) {
        mContext = context;
        this.managePolicyModelMain = managePolicyModelMain;
        dataRefresh();
    }

    /**
     * Discards all check marks, since each call builds new objects with checked set to false. It
     * does not notify the adapter, so a caller refreshing a visible list must call
     * notifyDataSetChanged afterwards.
     */
    public void dataRefresh(){
        countryModels = new ArrayList<>();
        CountryPolicyImposed mainModel;
        for (int i = 0; i < managePolicyModelMain.getData().getAllCountryList().size(); i++) {
            mainModel = new CountryPolicyImposed();
            mainModel.setCountry(managePolicyModelMain.getData().getAllCountryList().get(i));
            mainModel.setChecked(false);
            countryModels.add(mainModel);
        }
        filteredModels = new ArrayList<>();
        filteredModels.addAll(countryModels);
    }

    /**
     * Returns the full list, not the filtered one, so checked rows hidden by the current search
     * are still included.
     */
    public ArrayList<CountryPolicyImposed> getCountryModels()
    {
        if (countryModels == null) {
            return new ArrayList<>();
        }

        return countryModels;
    }

    @Override
    public int getItemCount() {
        return filteredModels.size();
    }

    @Override
    public AddCountryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_country_imposed , parent, false);

        return new AddCountryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddCountryAdapter.ViewHolder holder, int position) {
        final CountryPolicyImposed model = filteredModels.get(position);

        // Set in both branches because holders are recycled and would otherwise keep the previous
        // row's tick.
        if (model.isChecked()) {
            holder.chk_country.setChecked(true);
        } else {
            holder.chk_country.setChecked(false);
        }
        holder.chk_country.setText(model.getCountry()+"");
        // The row layout has a timestamp line that this list never shows.
        holder.tv_timeStamp.setVisibility(View.GONE);
        // The listener captures this row's model object, so the toggle lands on the object shared
        // by both lists. The full refresh then redraws every box from its model.
        holder.chk_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isChecked()) {
                    model.setChecked(false);
                } else {
                    model.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Filter getFilter() {
        // Returns the single filter instance held in the field below, so repeated calls share it.
        return filter;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox chk_country;
        TextView tv_timeStamp;

        public ViewHolder(final View itemView) {
            super(itemView);

            chk_country = itemView.findViewById(R.id.chk_country);
            tv_timeStamp = itemView.findViewById(R.id.tv_time_stamp);
        }
    }

    /**
     * Filters the country list by name
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match: "ind" keeps every name containing "IND" in any
            // case. An empty pattern restores the whole list. The matches go to a new list, which
            // publishResults hands to the adapter on the main thread.
            String filterPattern = constraint.toString().toLowerCase();

            ArrayList<CountryPolicyImposed> filteredModels = new ArrayList<>();
            if (filterPattern != null && (!filterPattern.isEmpty())) {
                for (int i = 0; i < countryModels.size(); i++) {
                    CountryPolicyImposed item = countryModels.get(i);
                    if (item
                            .getCountry()
                            .toLowerCase()
                            .contains(filterPattern)) {
                        filteredModels.add(item);
                    }
                }
            }else if(filterPattern != null && (filterPattern.isEmpty())){
                if(countryModels!=null){
                    filteredModels.addAll(countryModels);
                }
            }
            FilterResults results = new FilterResults();
            results.count = filteredModels.size();
            results.values = filteredModels;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread. This assigns the outer field, not the local list of the
            // same name in performFiltering.
            filteredModels = (ArrayList<CountryPolicyImposed>) filterResults.values;
            notifyDataSetChanged();
        }
    };
}
