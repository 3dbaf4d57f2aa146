/*
 * Base dialog that applies the Dialog_MyTheme style and keeps the creating context for subclasses.
 */
package com.velvaza.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velvaza.R;

public class MyBaseDialog extends Dialog{
    public Context context;

    public MyBaseDialog(Context context) {
        super(context, R.style.Dialog_MyTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
