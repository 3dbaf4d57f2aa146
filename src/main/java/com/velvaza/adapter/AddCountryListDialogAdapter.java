/*
 * Shows the countries picked for a policy inside a dialog, each with a from/to window that can be
 * edited, plus buttons to duplicate or delete a row. The list holds every country, but a row whose
 * model is not checked is collapsed to zero size, so only checked entries take space. Duplicating
 * inserts a copy at the same index, so one country can carry several windows. Deleting removes the
 * entry and closes the dialog once no checked entry remains. Editing opens a CustomDialog whose
 * date and time fields are filled through pickers; they are written back as text into the model
 * once the end is later than the start.
 */
package com.velvaza.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.dialog.AddCountryListDialog;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.utils.MyConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddCountryListDialogAdapter extends RecyclerView.Adapter<AddCountryListDialogAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself is kept and changed in place by duplicate and delete, so the caller
     * sees those edits.
     */
    ArrayList<CountryPolicyImposed> countries;
    /**
     * When true, the duplicate and delete buttons are hidden and only the calendar edit is left.
     */
    boolean isEdit;
    /**
     * May be null. It is only dismissed, after a delete leaves no checked entry.
     */
    AddCountryListDialog addCountryListDialog;

    public AddCountryListDialogAdapter(Context context, ArrayList<CountryPolicyImposed> list, boolean isEdit, AddCountryListDialog addCountryListDialog) {
        mContext = context;
        countries = list;
        this.isEdit =isEdit;
        this.addCountryListDialog =addCountryListDialog;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public AddCountryListDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_country , parent, false);
        return new AddCountryListDialogAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddCountryListDialogAdapter.ViewHolder holder, int position) {
        // The listeners below use this index captured at bind time. The full refresh after each
        // change rebinds rows, so each listener gets a fresh index.
        final int pos = holder.getLayoutPosition();
        CountryPolicyImposed model = countries.get(position);

        holder.tv_country_name.setText(model.getCountry());
        // The window is shown only when both ends are present and non-empty; otherwise the labels
        // appear with no values. Both branches clear the text's drawables, so a recycled view
        // shows none.
        if(model.getFrom()!=null && !model.getFrom().isEmpty() && model.getTo()!=null && !model.getTo().isEmpty()){
            holder.tv_timeStamp.setText("From: " +model.getFrom() + "\n" +"To: " + model.getTo());
            holder.tv_timeStamp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // left, top, right, bottom
        }else{
            holder.tv_timeStamp.setText("From: " + "\n" + "To: ");
            holder.tv_timeStamp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if(!isEdit){
            holder.img_dublicate.setVisibility(View.VISIBLE);
            holder.img_delete.setVisibility(View.VISIBLE);
        }else{

            holder.img_dublicate.setVisibility(View.INVISIBLE);
            holder.img_delete.setVisibility(View.INVISIBLE);
        }

        // An unchecked entry stays in the list and counts in getItemCount, but it takes no space
        // on screen.
        if (model.isChecked()) {
            holder.setVisibility(true);
        } else {
            holder.setVisibility(false);
        }


        holder.img_dublicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the six fields into a new object rather than inserting the same instance,
                // so editing the window of one row leaves its copy unchanged.
                CountryPolicyImposed imposedModel = new CountryPolicyImposed();
                imposedModel.setChecked(model.isChecked());
                imposedModel.setCountry(model.getCountry());
                imposedModel.setTo(model.getTo());
                imposedModel.setFrom(model.getFrom());
                imposedModel.setT1(model.getT1());
                imposedModel.setT2(model.getT2());
                // Inserting at pos puts the copy above the original, which moves down one place.
                // For example, with rows A,B,C, duplicating B at index 1 gives A,B',B,C.
                countries.add(pos,imposedModel);
                notifyItemInserted(pos);
                notifyDataSetChanged();
            }
        });

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal shifts later entries up one index. The full refresh rebinds them so
                // their listeners capture the new index.
                countries.remove(pos);
                notifyItemRemoved(pos);
                notifyDataSetChanged();
                try {
                    boolean isExist = false;
                    // Stops at the first checked entry found. Unchecked entries are hidden rows
                    // and do not keep the dialog open.
                    for(int i =0;i<countries.size();i++){
                        if(countries.get(i).isChecked()){
                            isExist = true;
                            break;
                        }
                    }
                    // Close the dialog once no checked country is left
                    if(!isExist){
                        if(addCountryListDialog!=null)addCountryListDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });

        holder.img_cal_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatetimeDialog(holder,pos,model);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_delete = itemView.findViewById(R.id.img_delete);
        ImageView img_dublicate = itemView.findViewById(R.id.img_add);
        ImageView img_cal_edit = itemView.findViewById(R.id.img_editcal);
        TextView tv_timeStamp = itemView.findViewById(R.id.tv_time_stamp);
        TextView tv_country_name = itemView.findViewById(R.id.tv_country_name);
        RelativeLayout rel_countries = itemView.findViewById(R.id.rel_countries);

        /**
         * Changes the row's layout params along with its visibility, because the params decide the
         * space the row takes. A recycled holder that was collapsed to 0x0 must get WRAP_CONTENT
         * and MATCH_PARENT back when it next shows a checked entry.
         */
        public void setVisibility (boolean isVisible) {

                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (isVisible) {
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                    param.height = 0;
                    param.width = 0;
                }
                itemView.setLayoutParams(param);

        }

        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }




    //**************Date Time Dialog****************************
    private void openDatetimeDialog(ViewHolder holder, int position, CountryPolicyImposed model) {
        // A one-element array so the anonymous listeners below can change it. True sends the next
        // picked date or time to the start fields, false to the end fields.
        final boolean isFromActive[] = {false};


        // cal seeds the start pickers and calendar seeds the end pickers. With no saved window
        // they hold now and now plus seven days. Both are set only here, so each picker opens at
        // these values even after other picks.
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, 7);

        final CustomDialog dialog = new CustomDialog(mContext, 4);
        dialog.show();


        // Only null is checked here, so an empty saved string still takes this branch and is
        // parsed with DATEFORMAT3.
        if(model.getFrom()!=null  && model.getTo()!=null ){

            dialog.getmTvStartDate().setText(MyApplication.getInstance().getDateString(model.getFrom(), MyConstants.DATEFORMAT3, MyConstants.DATEFORMAT4));
            dialog.getmTvStartTime().setText(MyApplication.getInstance().getDateString(model.getFrom(), MyConstants.DATEFORMAT3, MyConstants.DATEFORMAT5));
            cal.setTime(MyApplication.getInstance().getDate(model.getFrom(), MyConstants.DATEFORMAT3));

            dialog.getmTvEndDate().setText(MyApplication.getInstance().getDateString(model.getTo(), MyConstants.DATEFORMAT3, MyConstants.DATEFORMAT4));
            dialog.getmTvEndTime().setText(MyApplication.getInstance().getDateString(model.getTo(), MyConstants.DATEFORMAT3, MyConstants.DATEFORMAT5));
            calendar.setTime(MyApplication.getInstance().getDate(model.getTo(), MyConstants.DATEFORMAT3));

        }else{


            // With no saved window, the start fields show the current date and time, and the end
            // fields show the same time seven days later.
            SimpleDateFormat df = new SimpleDateFormat(MyConstants.DATEFORMAT4);

            Date atten_date = cal.getTime();
            String date = df.format(atten_date);
            dialog.getmTvStartDate().setText(date);

            Date atten_date2 = calendar.getTime();
            String date2 = df.format(atten_date2);
            dialog.getmTvEndDate().setText(date2);

            SimpleDateFormat df2 = new SimpleDateFormat(MyConstants.DATEFORMAT5);
            String av_time = df2.format(atten_date);
            String av_time2 = df2.format(atten_date2);
            dialog.getmTvStartTime().setText(av_time);
            dialog.getmTvEndTime().setText(av_time2);

        }


        dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each side is rebuilt as the date text, a space, then the time text, and is
                // parsed with DATEFORMAT3. The text the picker listeners write is what gets parsed
                // here.
                String from = dialog.getmTvStartDate().getText().toString().trim() + " " + dialog.getmTvStartTime().getText().toString().trim();
                String to =  dialog.getmTvEndDate().getText().toString().trim() + " " + dialog.getmTvEndTime().getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat(MyConstants.DATEFORMAT3);
                try {
                    sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                    Date fromTime = sdf.parse(from);
                    Date toTime = sdf.parse(to);
                    // An earlier end and an equal end are both rejected with the same message, so
                    // the window must have positive length. For example, 10:00 to 10:00 on the
                    // same day is refused.
                    if (fromTime.after(toTime)) {
                        Toast.makeText(mContext, "End date should be greater than start date.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (fromTime.getTime() == toTime.getTime()) {
                            Toast.makeText(mContext, "End date should be greater than start date.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only here does the model change: the strings are stored as shown,
                            // the rows redraw with the new window, and the dialog closes.
                            model.setFrom(from);
                            model.setTo(to);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {


                // Values are read back from the picker instead of from the callback arguments.
                // Month is zero-based, so one is added. A month or day below ten gets a leading
                // zero; for example, month index 2 and day 5 become "03" and "05".
                int day = view.getDayOfMonth();
                int year = view.getYear();
                int month = view.getMonth()+1;
                String sMonth = ""+month;
                String sDay = ""+day;
                if(month<10) sMonth = "0"+month;
                if(day<10) sDay = "0"+day;
                if (isFromActive[0]) {
                    dialog.getmTvStartDate().setText(year+"-"+sMonth+"-"+sDay);
                } else {
                    dialog.getmTvEndDate().setText(year+"-"+sMonth+"-"+sDay);
                }

            }
        };
        TimePickerDialog.OnTimeSetListener listener_time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // The pickers open in 24-hour mode, so the hour runs from 0 to 23. For example,
                // 9:05 is written as "09:05".
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                String sHour = ""+hour;
                String sMinute = ""+minute;
                if(hour<10) sHour = "0"+hour;
                if(minute<10) sMinute = "0"+minute;

                if (isFromActive[0]) {
                    dialog.getmTvStartTime().setText(sHour+":"+sMinute);
                } else {
                    dialog.getmTvEndTime().setText(sHour+":"+sMinute);
                }

            }
        };

        dialog.getmTvStartDate().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromActive[0] = true;


                DatePickerDialog mydatailogue = new DatePickerDialog(mContext, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                // The lowest selectable date is the earlier of the start seed and now. A saved
                // start in the past can still be kept, while a new window cannot start before
                // today.
                long fromTime = cal.getTime().getTime();
                long toTime = Calendar.getInstance().getTime().getTime();
                if(toTime < fromTime){
                    mydatailogue.getDatePicker().setMinDate(toTime);
                }else{
                    mydatailogue.getDatePicker().setMinDate(fromTime);
                }

                mydatailogue.show();

            }
        });

        dialog.getmTvStartTime().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromActive[0] = true;
                TimePickerDialog mtimepicker = new TimePickerDialog(mContext, listener_time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                mtimepicker.show();
            }
        });

        dialog.getmTvEndDate().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromActive[0] = false;
                DatePickerDialog mydatailogue = new DatePickerDialog(mContext, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The end picker takes the same lower bound as the start picker, from the start
                // seed and now, not from the start currently chosen.
                long fromTime = cal.getTime().getTime();
                long toTime = Calendar.getInstance().getTime().getTime();
                if(toTime < fromTime){
                    mydatailogue.getDatePicker().setMinDate(toTime);
                }else{
                    mydatailogue.getDatePicker().setMinDate(fromTime);
                }
                mydatailogue.show();
            }
        });


        dialog.getmTvEndTime().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromActive[0] = false;
                TimePickerDialog mtimepicker = new TimePickerDialog(mContext, listener_time, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                mtimepicker.show();
            }
        });

    }

    /**
     * Passes every argument straight to DatePickerDialog and adds no behaviour of its own.
     */
    public class MydatePicker extends DatePickerDialog {
        public MydatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
    }

}
