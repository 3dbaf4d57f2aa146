/*
 * Lists log entries from the local database in a vertical list and lets the user narrow it to a
 * date range chosen in a dialog with two date pickers. Creation first runs findViewsByIds, which
 * loads every log and attaches an adapter, then logic, which reloads the list and records today's
 * date as the pickers' starting point; a new intent repeats logic. Picking a start date parses it
 * into date1 and raises status; picking an end date checks the order, queries the range and
 * refills the adapter in place. Both listeners write the shared year, month and day fields, and
 * the start date must be picked before the end date.
 */
package com.velvaza.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.adapter.LogsAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.model.Logs;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.ErrorLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogsActivity extends MyNavigationBaseActivity implements View.OnClickListener {
    private RecyclerView mRvLogs;
    private ArrayList<Logs> mLogsList;
    private TextView mTxtSelectDate;
    /**
     * Set true by each start-date pick and cleared after a range query. End-date picks only query
     * while it is true, so a second end pick without a new start pick just shows and hides the
     * progress dialog.
     */
    boolean status;
    TextView tv_left_tool;
    ImageView img_right_tool;
    private int mYear, mMonth, mDay, mHour, mMinute;
    private int year, month,day,hour,minute;
    String startDatePicker, endDatePicker;
    /**
     * Start date at local midnight. It stays null until the first start pick, and until then
     * end-date picks do nothing.
     */
    Date date1;
    CustomDialog dialog;
    ProgressDialog progressDialog;
    DatabaseHandler dbh;
    AuthPushUtil authPushUtil;
    private LogsAdapter adapter;
    String TAG = "LogsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        findViewsByIds();
        logic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
        // Reloads the whole list so logs stored since creation appear.
        logic();
    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        if(credentials!=null&& credentials.size()!=0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }else{
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }



    private void logic() {
        //initialzie object
        dbh=DatabaseHandler.getInstance(context);
        authPushUtil=AuthPushUtil.getInstance();

        // Empty bounds with "all" fetch every log, as in findViewsByIds. A new adapter replaces
        // the earlier one only when rows come back; otherwise the earlier adapter stays and a
        // toast is shown.
        mLogsList = dbh.getLogsList("", "","all");
        if(mLogsList!=null&&mLogsList.size()>0){
            adapter = new LogsAdapter(context, mLogsList);

            mRvLogs.setAdapter(adapter);
        }else{
            MyApplication.getInstance().showToast(context,"No Result Found");
        }


        // Today's date, read once per logic call, is where both pickers open. Later picks never
        // change these fields.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }



    public void findViewsByIds(){
        mTxtSelectDate=findViewById(R.id.txt_select_date);
        mTxtSelectDate.setOnClickListener(this);
        mRvLogs = findViewById(R.id.rv_logs);
        dbh=DatabaseHandler.getInstance(LogsActivity.this);
        mLogsList = dbh.getLogsList("", "","all");
        // Range filtering later edits the data of whichever adapter the field holds at that
        // moment, which is either this one or the one built in logic.
        mRvLogs.setLayoutManager(new LinearLayoutManager(LogsActivity.this, RecyclerView.VERTICAL, false));
        adapter = new LogsAdapter(LogsActivity.this, mLogsList);
        mRvLogs.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_select_date) {
            // Hiding the OK and cancel icons leaves no confirm step, so the dialog is closed from
            // the end-date listener after a range query runs.
            dialog=new CustomDialog(context, 5);
            dialog.show();
            dialog.getmIvOk().setVisibility(View.GONE);
            dialog.getmIvCancel().setVisibility(View.GONE);
            dialog.getmTvStartDate().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both pickers open on mYear, mMonth and mDay, not on a date picked earlier.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
                    datePickerDialog.show();

                }
            });
            dialog.getmTvEndDate().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog( context, mEndDateSetListener, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            });

        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {

            year=year1;
            month=monthOfYear;
            day=dayOfMonth;
            // DatePicker months are zero-based, hence the +1, and single digits are zero-padded.
            // For example, monthOfYear 2 and day 7 become "03" and "07", which matches the
            // yyyy-MM-dd pattern parsed below.
            String monthString=String.valueOf(month+1);
            if(monthString.trim().length()<=1){
                monthString="0"+monthString;
            }
            String dayString=String.valueOf(day);
            if(dayString.trim().length()<=1){
                dayString="0"+dayString;
            }
            startDatePicker=""+year+"-"+monthString+"-"+dayString;

            if(dialog!=null){
                dialog.getmTvStartDate().setText(""+startDatePicker);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // If parsing fails, date1 keeps its previous value, but status is still set true.
                date1 = sdf.parse(startDatePicker);
                ErrorLogger.logInfo(TAG,"mDateSetListener",""+sdf.format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ErrorLogger.logInfo("TAGDatePickerDialog","onDateSet", startDatePicker);
            status =true;
        }
    };

    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {

            year=year1;
            month=monthOfYear;
            day=dayOfMonth;
            String monthString=String.valueOf(month+1);
            if(monthString.trim().length()<=1){
                monthString="0"+monthString;
            }
            String dayString=String.valueOf(day);
            if(dayString.trim().length()<=1){
                dayString="0"+dayString;
            }
            // Built with the same padding as the start date, so both strings parse with one
            // pattern.
            endDatePicker=""+year+"-"+monthString+"-"+dayString;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date date = sdf.parse(endDatePicker);
                // With no start date parsed yet, the end pick is ignored silently.
                if (date1 != null && date != null) {
                    // A start date after the end date raises an alert and leaves the dialog open.
                    // Equal dates go on to the query as a one-day range.
                    if (date1.compareTo(date) > 0) {
                        authPushUtil.showAlert(context, "Start date should be less than End date.");
                    } else if (date1.compareTo(date) < 0 ||date1.compareTo(date)==0) {

                        // The non-cancelable dialog covers the database query and is dismissed
                        // after the status branch, whether or not a query ran.
                        progressDialog=new ProgressDialog(context);
                        progressDialog.setTitle("Please wait...");
                        progressDialog.setMessage("loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (status ==true) {
                            // end date is inclusive: query up to the start of the following day
                            mLogsList = dbh.getLogsList(date1.getTime()+"", (date.getTime() + (1000 * 60 * 60 * 24)+""),"");
                            if(mLogsList.size()>0){
                                // Clearing and refilling the adapter's own list, then notifying,
                                // redraws the rows in place. An empty result keeps the old rows
                                // and shows an alert.
                                adapter.getData().clear();

                                adapter.getData().addAll(mLogsList);
                                adapter.notifyDataSetChanged();

                            }else{
                                authPushUtil.showAlert(context, "Sorry,no result found.");
                            }
                            if(dialog!=null){
                                dialog.getmTvEndDate().setText(""+endDatePicker);
                                // The end date is shown before closing, and the dialog closes only
                                // after a query has run.
                                if(!startDatePicker.isEmpty()){
                                    dialog.dismiss();
                                }
                            }

                            // Clearing the flag forces a new start pick before the next range
                            // query.
                            status =false;

                        }
                        progressDialog.dismiss();
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };


}
