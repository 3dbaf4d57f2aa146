/*
 * Displays the activity_set_pin layout and nothing more: it reads no extras, sets no listeners and
 * stores nothing.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velvaza.R;

public class SetPinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
    }
}
