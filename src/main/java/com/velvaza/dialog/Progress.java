package com.velvaza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs. Building it needs no Activity (GenericAsync builds one for
 * every request); only show() needs a screen, and it shows nothing when there is none or it is
 * closing.
 */
public class Progress extends Dialog {
    private Context mContext;

    public Progress(Context context) {
        super(context);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            // no window to show in, e.g. built from the application context
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            // the screen that showed it is already gone
            e.printStackTrace();
        }
    }
}
