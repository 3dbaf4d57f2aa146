/*
 * Builds a themed, full-width message dialog with one supported type, 1. Type 1 sets the thank-you
 * layout, looks up the same views as the other custom dialog plus an ok text, and hides the accept
 * and deny images and the checkbox. Any other type sets no content and leaves every view field
 * null. Views exist only after onCreate, so callers must use the getters after the dialog is
 * shown.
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

public class CustomDialogThankyou extends Dialog {
    private Context mContext;
    private String mTitle, mMsg;
    /**
     * Only the value 1 sets a layout.
     */
    private int mDialogType;
    private TextView mTvTitle, mTvMsg, mTvStartDate, mTvStartTime, mTvEndDate, mTvEndTime;
    private CheckBox mChkBox;
    private ImageView mIvOk, mIvCancel;

    public CustomDialogThankyou(Context context, String title, String msg, int dialogType) {
        super(context, R.style.MyAlertDialogTheme);
        mContext = context;
        mTitle = title;
        mMsg = msg;
        mDialogType = dialogType;
    }

    public CustomDialogThankyou(Context context, int dialogType) {
        super(context, R.style.MyAlertDialogTheme);
        mContext = context;
        mDialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width fills the screen and the height wraps the content, set before the layout is
        // chosen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            switch (mDialogType) {
                case 1:
                    setContentView(R.layout.dialog_thankyoumessage);

                    mTvTitle = findViewById(R.id.txt_head);
                    mTvMsg = findViewById(R.id.txt_sub_head);

                    mChkBox = findViewById(R.id.chk_box);
                    mTvStartDate = findViewById(R.id.txt_date_start);
                    mTvStartTime = findViewById(R.id.txt_time_start);
                    mTvEndDate = findViewById(R.id.txt_date_end);
                    mTvEndTime = findViewById(R.id.txt_time_end);
                    mIvOk = findViewById(R.id.iv_accept);
                    mIvCancel = findViewById(R.id.iv_deny);
                    // Only type 1 fills in the ok text view, which the caller reaches through
                    // getTv_oktxt.
                    tv_oktxt= findViewById(R.id.ok_txt);

                    // With the images and checkbox hidden, the ok text and the dismiss actions
                    // below are what remain for the user.
                    mIvOk.setVisibility(View.GONE);
                    mIvCancel.setVisibility(View.GONE);
                    mChkBox.setVisibility(View.GONE);
                    break;


            }
        }

        // Back and touches outside both dismiss the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Holds the ok text view, which is null until onCreate runs with type 1.
     */
    TextView tv_oktxt;

    public TextView getTv_oktxt() {
        return tv_oktxt;
    }

    /**
     * Replaces only the stored reference; the layout shown does not change.
     */
    public void setTv_oktxt(TextView tv_oktxt) {
        this.tv_oktxt = tv_oktxt;
    }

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
