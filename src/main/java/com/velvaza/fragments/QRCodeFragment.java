/*
 * Shows a heading worded for activation or revalidation and a button that opens
 * RegisterActivityUsingQR. isUpdate is read from the host in onCreateView before the heading is
 * set, and the same value goes into the bundle on click.
 */
package com.velvaza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvaza.R;
import com.velvaza.activity.LoginActivationScreen;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.MyConstants;

/**
 * The "QR Code" page of the activation screen. Registration by QR code lives in
 * RegisterActivityUsingQR (camera, gallery and the server exchange), so this page only opens it,
 * passing on whether the licence is being revalidated.
 */
public class QRCodeFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout mRlScanBtn;
    TextView mTxt_heading;
    private boolean isUpdate = false;
    Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        // Kept so the click handler has an Activity to start the next screen from.
        context = getActivity();
        findViewByIDS(view);
        // Any other host leaves isUpdate false, so the page shows the activation wording.
        if (getActivity() instanceof LoginActivationScreen) {
            isUpdate = ((LoginActivationScreen) getActivity()).getUpdate();
        }
        if (isUpdate) {
            mTxt_heading.setText("PLEASE SCAN YOUR QR CODE TO REVALIDATE YOUR LICENSE");
        } else {
            mTxt_heading.setText("PLEASE SCAN YOUR QR CODE TO ACTIVATE YOUR LICENSE");
        }
        return view;
    }

    private void findViewByIDS(View view) {
        mTxt_heading = view.findViewById(R.id.txt_qr_head);
        mRlScanBtn = view.findViewById(R.id.rl_scan_qr_btn);
        mRlScanBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_scan_qr_btn) {
            Bundle bundle = new Bundle();
            // Keyed with MyConstants.isUpdate, the same key LoginActivationScreen reads from its
            // own bundle.
            bundle.putBoolean(MyConstants.isUpdate, isUpdate);
            MyApplication.getInstance().intentTransaction(context, RegisterActivityUsingQR.class, bundle);
        }
    }
}
