/*
 * Inflates the main layout, finds the pull button and acts as the fragment interaction listener.
 * The click handler and both callbacks have empty bodies, so none of them change any state.
 */
package com.velvaza.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvaza.R;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.OnFragmentInteractionListener;

public class MainActivity extends MyAppcompatActivity implements OnFragmentInteractionListener {


    private Button mGetNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGetNotification = findViewById(R.id.btn_pull);
        mGetNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Second overload of the listener contract, which receives an arbitrary object together with a
     * type string.
     */
    @Override
    public void onFragmentInteraction(Object data, String type) {

    }




}
