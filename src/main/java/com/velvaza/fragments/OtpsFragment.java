/*
 * Inflates the OTP screen layout and adapts its toolbar to the hosting activity. Under
 * MainActivity the left toolbar text loses its compound drawables; under HomeActivity it gets a
 * menu icon, and tapping it reports a drawer action to the host through the listener captured in
 * onAttach.
 */
package com.velvaza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvaza.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.MainActivity;
import com.velvaza.interfaces.OnFragmentInteractionListener;
import com.velvaza.utils.MyConstants;

public class OtpsFragment extends Fragment {

    View view;
    TextView tv_left_tool;
    ImageView img_right_tool;

    OnFragmentInteractionListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the cast's exception is only printed and
        // attaching continues with listener left null.
        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        listener = null;
    }

    public OtpsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.frag_otps_frag, container, false);
        setUptoolbar();
        return view;
    }

    /**
     * Must run after view is inflated in onCreateView, because both lookups search inside that
     * view. Hosts of any other activity type keep the toolbar exactly as the layout defines it.
     */
    private void setUptoolbar() {
        tv_left_tool = view.findViewById(R.id.toolbar_left_tv);
        img_right_tool = view.findViewById(R.id.toolbar_center_img);

        if (getActivity() instanceof MainActivity) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (getActivity() instanceof HomeActivity) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the host this fragment plus the drawer-action constant; the host
                    // decides what to do with them.
                    listener.onFragmentInteraction(OtpsFragment.this, MyConstants.DRAWERACTION);
                }
            });
        }

    }
}
