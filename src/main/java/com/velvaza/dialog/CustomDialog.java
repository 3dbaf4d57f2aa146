/*
 * Builds a themed, full-width dialog whose layout and visible controls are picked by an integer
 * type. Types 1 to 3 share layout three. Type 1 hides the accept and deny images and the checkbox,
 * type 2 hides only the checkbox, and type 3 keeps them all. Types 4 and 5 use their own layouts.
 * The dialog fills no text and adds no listeners itself; callers reach the views through the
 * getters. Every view field is null until onCreate runs, which happens when the dialog is first
 * shown. For a type outside 1 to 5, no content is set and every getter returns null.
 */
package com.velvaza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.R;

public class CustomDialog extends Dialog {
    private Context mContext;
    private String mTitle, mMsg;
    /**
     * Selects the layout and which controls are visible; only values 1 to 5 are handled.
     */
    private int mDialogType;
    private TextView mTvTitle, mTvMsg, mTvStartDate, mTvStartTime, mTvEndDate, mTvEndTime;
    private CheckBox mChkBox;
    private ImageView mIvOk, mIvCancel;

    public CustomDialog(Context context, String title, String msg, int dialogType) {
        super(context, R.style.MyAlertDialogTheme);
        mContext = context;
        mTitle = title;
        mMsg = msg;
        mDialogType = dialogType;
    }

    /**
     * Leaves the title and message null; callers set texts through the views.
     */
    public CustomDialog(Context context,int dialogType) {
        super(context, R.style.MyAlertDialogTheme);
        mContext = context;
        mDialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the content is set; the window fills the screen width and its height wraps
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            switch (mDialogType) {
                // Type 1 hides the accept and deny images and the checkbox, so the dialog can only
                // be closed by back or by touching outside.
                case 1:
                    setContentView(R.layout.dailog_layout_three);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);

                    mIvOk.setVisibility(View.GONE);
                    mIvCancel.setVisibility(View.GONE);
                    mChkBox.setVisibility(View.GONE);
                    break;

                // Type 2 keeps the accept and deny images but hides the checkbox.
                case 2:
                    setContentView(R.layout.dailog_layout_three);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);
                    mChkBox.setVisibility(View.GONE);
                    break;

                // Type 3 keeps every control of layout three visible.
                case 3:
                    setContentView(R.layout.dailog_layout_three);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);
                    break;

                // Type 4 looks up the same IDs in layout four and changes no visibility. A view
                // whose ID that layout lacks stays null.
                case 4:
                    setContentView(R.layout.dailog_layout_four);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);
                    break;
                // Type 5 does the same with layout five.
                case 5:
                    setContentView(R.layout.dailog_layout_five);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);
                    break;
            }
        }

        // Back and touches outside both dismiss the dialog, for every type.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns null if called before the dialog has been shown.
     */
    public CheckBox getmChkBox() {
        return mChkBox;
    }

    public ImageView getmIvCancel() {
        return mIvCancel;
    }

    public ImageView getmIvOk() {
        return mIvOk;
    }

    public TextView getmTvEndDate() {
        return mTvEndDate;
    }

    public TextView getmTvEndTime() {
        return mTvEndTime;
    }

    public TextView getmTvMsg() {
        return mTvMsg;
    }

    public TextView getmTvStartDate() {
        return mTvStartDate;
    }

    public TextView getmTvStartTime() {
        return mTvStartTime;
    }

    public TextView getmTvTitle() {
        return mTvTitle;
    }

    /**
     * The setters only replace the stored reference and do not change what is on screen. onCreate
     * overwrites them when it runs.
     */
    public void setmChkBox(CheckBox mChkBox) {
        this.mChkBox = mChkBox;
    }

    public void setmIvCancel(ImageView mIvCancel) {
        this.mIvCancel = mIvCancel;
    }

    public void setmIvOk(ImageView mIvOk) {
        this.mIvOk = mIvOk;
    }

    public void setmTvEndDate(TextView mTvEndDate) {
        this.mTvEndDate = mTvEndDate;
    }

    public void setmTvEndTime(TextView mTvEndTime) {
        this.mTvEndTime = mTvEndTime;
    }

    public void setmTvMsg(TextView mTvMsg) {
        this.mTvMsg = mTvMsg;
    }

    public void setmTvStartDate(TextView mTvStartDate) {
        this.mTvStartDate = mTvStartDate;
    }

    public void setmTvStartTime(TextView mTvStartTime) {
        this.mTvStartTime = mTvStartTime;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }
}
