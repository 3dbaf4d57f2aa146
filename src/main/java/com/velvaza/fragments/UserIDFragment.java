/*
 * Runs a license activation flow as a chain of three server calls. A server URL, either typed or
 * built from saved credentials, is used to fetch a public key; that key RSA-encrypts a fresh
 * 16-character random key, which is sent as "challenge" to fetch an application list. The list is
 * decrypted with a SHA256-derived key made from the same random key and shown in a spinner, and
 * the input fields stay disabled until it arrives. Submit encrypts username, app id, password and
 * device id under that derived key and posts them with the same challenge; a "success" status
 * opens ReceiveOTPActivity with the filled SuccessModel. The random key, its encrypted form and
 * the server key are fields shared by all three steps, so the steps must run in this order.
 */
package com.velvaza.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvaza.R;
import com.velvaza.activity.LoginActivationScreen;
import com.velvaza.activity.ReceiveOTPActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.interfaces.OnFragmentInteractionListener;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.AppIdModel;
import com.velvaza.model.AppList;
import com.velvaza.model.Credentials;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class UserIDFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RelativeLayout mRlUserInfo, mRlSubmitBtn;
    private EditText mEtName,mEtPassWd,mEtServerUrl;
    private Spinner mSpnAppIds;
    TextView mTxt_heading;

    /**
     * Holds the app id of the selected spinner row; -1 means nothing usable is chosen, which is
     * also the id of the hint row.
     */
    private int mAppId = -1;
    /**
     * mRandKey is regenerated on each usable public-key response, encrankey is its RSA-encrypted
     * Base64 form sent as "challenge", and payLoad holds the last encrypted login payload.
     */
    private String mRandKey = "", encrankey = "", payLoad = "";
    private CryptLib cryptLib = null;
    /**
     * Set from LoginActivationScreen; selects the revalidate heading and is forwarded to
     * ReceiveOTPActivity.
     */
    private boolean isUpdate = false;
    private OnFragmentInteractionListener mListener;
    Activity context;
    /**
     * Null means no application list is loaded; this gates the input fields and makes submit
     * refetch the key instead of posting.
     */
    private AppIdModel appIdModel;
    private SuccessModel successModel;
    private RelativeLayout rel_btm_data;

    /**
     * Last comma-separated part of the key response, later copied into the SuccessModel.
     */
    String MyServerPublicKey = "";

    public static UserIDFragment newInstance() {
        return new UserIDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_id, container, false);
        context = getActivity();
        findViewByIDS(view);
        if (getActivity() instanceof LoginActivationScreen) {
            isUpdate = ((LoginActivationScreen) getActivity()).getUpdate();
        }
        if (isUpdate) {
            mTxt_heading.setText("PLEASE ENTER YOUR USERID AND PASSWORD TO REVALIDATE YOUR LICENSE");
        } else {
            mTxt_heading.setText("PLEASE ENTER YOUR USERID AND PASSWORD TO ACTIVATE YOUR LICENSE");
        }

        if(!MyApplication.getInstance().showFields(context)){
            mEtServerUrl.setVisibility(View.VISIBLE);
            mTxt_heading.setText("PLEASE ENTER SERVER URL FIRST AND THEN ENTER YOUR USERNAME AND PASSWORD TO ACTIVATE YOUR LICENSE");
        }else {
            Credentials crd = MyApplication.getInstance().getCurrentCredentials(context);

            String url = "";
            if(crd.getSecureFlag()==0){
                url = "http://"+crd.getAppIp()+":"+crd.getAppPort();
            }
            if(crd.getSecureFlag()==1){
                url = "https://"+crd.getAppIp()+":"+crd.getAppPort();
            }
            mEtServerUrl.setText(url);
            mEtServerUrl.setVisibility(View.GONE);
            getPublicKey();
        }
        // appIdModel is still null at this point because the fetch is asynchronous, so the fields
        // start disabled in both branches.
        disabledFieldLogic();

        mEtServerUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action starts the fetch; other actions return false so default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getPublicKey();
                    handled = true;
                }
                return handled;
            }
        });

        return view;
    }

    /**
     * Enables name, password, spinner and submit only after the app list has loaded, and dims the
     * bottom block to half opacity while it has not.
     */
    private void disabledFieldLogic() {
        if (appIdModel == null) {
            mEtName.setEnabled(false);
            mEtPassWd.setEnabled(false);
            mSpnAppIds.setEnabled(false);
            mRlSubmitBtn.setEnabled(false);
            rel_btm_data.setAlpha(0.50f);
        } else {
            mEtName.setEnabled(true);
            mEtPassWd.setEnabled(true);
            mSpnAppIds.setEnabled(true);
            mRlSubmitBtn.setEnabled(true);
            rel_btm_data.setAlpha(1.0f);
        }
    }

    private void findViewByIDS(View view) {

        mRlUserInfo = view.findViewById(R.id.rl_user_info);
        rel_btm_data = view.findViewById(R.id.rel_btm_data);
        mEtName = view.findViewById(R.id.et_name);
        mEtPassWd = view.findViewById(R.id.et_passwd);
        mEtServerUrl = view.findViewById(R.id.et_server_url);
        mRlSubmitBtn = view.findViewById(R.id.rl_submit_btn);
        mRlSubmitBtn.setOnClickListener(this);
        mSpnAppIds = view.findViewById(R.id.spn_app_id);
        mSpnAppIds.setVisibility(View.VISIBLE);
        mTxt_heading = view.findViewById(R.id.txt_head);
        mSpnAppIds.setOnItemSelectedListener(this);
        mRlSubmitBtn.setOnClickListener(this);

    }


    /**
     * Forwards the uri to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host without the interface fails immediately with a RuntimeException, so mListener is
     * non-null while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled; submission happens only after every input check
        // passes.
        switch (view.getId()) {
            case R.id.rl_submit_btn:
                if (validateUserInPut()) {
                    submitLogic();
                }
                break;
        }
    }

    /**
     * To validate user input
     */
    private boolean validateUserInPut() {
        // Checks run in the order name, password, URL, app; the first failure focuses its field,
        // shows its message and stops.
        if (mEtName.getText().toString().isEmpty() || mEtName.getText().length() < 1) {
            mEtName.requestFocus();
            mEtName.setError(getString(R.string.user_name));
            return false;
        }
        if (mEtPassWd.getText().toString().isEmpty() || mEtPassWd.getText().length() < 1) {
            mEtPassWd.requestFocus();
            mEtPassWd.setError(getString(R.string.fill_passwd));
            return false;
        }
        if (mEtServerUrl.getText().toString().isEmpty()) {
            mEtServerUrl.requestFocus();
            mEtServerUrl.setError(getString(R.string.server_ip_empty));
            return false;
        }

        // Catches both the case where no list has loaded and the case where the hint row is
        // selected.
        if (mAppId == -1) {
            mSpnAppIds.requestFocus();
            Toast.makeText(context,"Select Domain",Toast.LENGTH_SHORT).show();
            return false;
        }


        if (mEtServerUrl.getText().toString().isEmpty() || mEtServerUrl.getText().length() < 1) {
            mEtServerUrl.requestFocus();
            mEtServerUrl.setError(getString(R.string.fill_server_url));
            return false;
        }

        return true;
    }

    /**
     * Clears appIdModel and disables the fields first, so a list from an earlier server is never
     * submitted against a new one. The global SERVER_IP written here is the base URL for every
     * later call, and the https flag comes from its prefix.
     */
    private void getPublicKey() {

        try {
            appIdModel = null;
            disabledFieldLogic();
            MyConstants.SERVER_IP = mEtServerUrl.getText().toString();
            JSONObject object = new JSONObject();
            String URL = MyConstants.SERVER_IP + MyConstants.GET_GENERIC_PUBLICKEY;
            new GenericAsync(context, URL, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    try {

                        if (!MyApplication.getInstance().validationCheck(context, response)) {
                            return;
                        }

                        if (response.isEmpty() || response.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                            return;
                        }
                        try {
                            // For a response such as "a,b,KEY", the key is "KEY"; a response
                            // without commas is used whole as the key.
                            String[] commaSeperatedNos = response.split(",");
                            if (commaSeperatedNos == null || commaSeperatedNos.length == 0) {
                                return;
                            }
                            // A new 16-character key is created on every usable response,
                            // replacing the earlier key, so later decryption and submission use
                            // this one.
                            mRandKey = LckRandom.createLckPass(16, null);
                            KeyGeneration keyGen = new KeyGeneration();

                            // the server's public key is the last comma-separated part of the response
                            MyServerPublicKey = commaSeperatedNos[commaSeperatedNos.length - 1];
                            byte[] encrypteddata = keyGen.RSAEncrypt(mRandKey, MyServerPublicKey);
                            // NO_WRAP keeps the Base64 text on one line, so it can go into a URL
                            // parameter.
                            encrankey = Base64.encodeToString(encrypteddata, Base64.NO_WRAP);
                            getAppId(encrankey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }, true, MyConstants.SERVER_IP.toLowerCase().startsWith("https") , true).execute(object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The challenge travels in the URL query built by getPostDataString, while the request body is
     * an empty JSON object.
     */
    private void getAppId(String enckey) {
        try {
            JSONObject object = new JSONObject();
            object.put("challenge", enckey);

            String APPID_URL = MyConstants.SERVER_IP + MyConstants.GET_NIC_APPLIST + MyApplication.getInstance().getPostDataString(object);
            new GenericAsync(context, APPID_URL, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    try {
                        if (!MyApplication.getInstance().validationCheck(context, response)) {
                            return;
                        }
                        if (response.isEmpty() || response.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                            return;
                        }
                        CryptLib cryptLib = new CryptLib();
                        // The decryption key is SHA256(mRandKey, 32), the same derivation used at
                        // submit, so mRandKey must not change between these calls.
                        String descpayload = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                        appIdModel = new Gson().fromJson(descpayload, AppIdModel.class);
                        if (appIdModel.getAppList() != null) {
                            // The hint row is inserted at index 0 with id -1, so spinner positions
                            // map directly onto list indices in onItemSelected and the adapter can
                            // disable position 0.
                            appIdModel.getAppList().add(0, new AppList(
                                    "Select Application",
                                    -1
                            ));
                            SpinnerAdapter adapter = new SpinnerAdapter(appIdModel);
                            mSpnAppIds.setAdapter(adapter);
                        }

                        // Runs even when the parsed model has no list; a non-null model alone
                        // enables the fields.
                        disabledFieldLogic();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }, true, MyConstants.SERVER_IP.toLowerCase().startsWith("https") , true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no list is loaded, tapping submit restarts the key fetch instead of posting, and the user
     * must tap again once the fields enable.
     */
    private void submitLogic() {

        if (appIdModel == null) {
            getPublicKey();
        } else {

            MyConstants.userDomainName = mEtName.getText().toString();

            mPostUserData(
                    mEtName.getText().toString(),
                    mEtPassWd.getText().toString(),
                    mAppId, "", appIdModel.getNic_app());
        }

    }

    /**
     * Builds the login JSON, encrypts it with the key derived from mRandKey, and posts it together
     * with the encrankey created by the same getPublicKey round, which presumably lets the server
     * recover that key.
     */
    private void mPostUserData(final String mUserName, final String mPassWd, final int finalMAppId, String base64encryptedKey, String nic_app) {

        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject object = new JSONObject();

            object.put("username", mUserName);
            object.put("appId", finalMAppId);
            object.put("pwd", mPassWd);
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            payLoad = cryptLib.encrypt(
                    object.toString(),
                    CryptLib.SHA256(mRandKey, 32));
            Log.e("+++++***************", payLoad.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject object = new JSONObject();

            object.put("payload", payLoad);
            object.put("challenge", encrankey);


            // The https flag is read from the full URL, which begins with SERVER_IP, so it matches
            // the earlier calls.
            String QRCODE_URL = MyConstants.SERVER_IP + MyConstants.GET_NIC_QRCODE_FROM_OTP + MyApplication.getInstance().getPostDataString(object);
            new GenericAsync(context, QRCODE_URL, new iPcallBack() {
                @Override
                public void myIpCallBack(String response) {
                    try {
                        Log.e("++getQrCodeNew", response.toString());
                        if (!MyApplication.getInstance().validationCheck(context, response)) {
                            return;
                        }
                        // The reply is encrypted with the same derived key as the request.
                        String decryptedString = cryptLib.decrypt(response, CryptLib.SHA256(mRandKey, 32));
                        successModel = new Gson().fromJson(decryptedString, SuccessModel.class);
                        // On success the model is completed with the entered credentials, app id
                        // and server key, then serialized to JSON under "successmodel" beside the
                        // isUpdate flag; any other status text is shown as a toast.
                        if (successModel.getStatus().equalsIgnoreCase("success")) {
                            successModel.setUsname(mUserName);
                            successModel.setAppID("" + finalMAppId);
                            successModel.setPass(mPassWd);
                            successModel.setServerpublicKey(MyServerPublicKey);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(MyConstants.isUpdate, isUpdate);
                            bundle.putString("successmodel", new Gson().toJson(successModel));
                            MyApplication.getInstance().intentTransaction(context, ReceiveOTPActivity.class, bundle);

                        } else {
                            Toast.makeText(context, successModel.getStatus(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, true,
                    QRCODE_URL.toLowerCase().startsWith("https"), true).execute(new JSONObject().toString());


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes appList including the hint row, so choosing position 0 sets mAppId back
        // to -1.
        mAppId = appIdModel.getAppList().get(position).getAppId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Reads the list from the model it is given, so it includes the hint row inserted at index 0;
     * item ids are simply positions.
     */
    public class SpinnerAdapter extends BaseAdapter {

        private AppIdModel appIdModel;
        ArrayList<AppList> appList;

        public SpinnerAdapter(AppIdModel appIdModel) {
            this.appIdModel = appIdModel;
            appList = appIdModel.getAppList();
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int i) {
            return appList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position){
            // Position 0 is the hint row and cannot be picked.
            if(position == 0)
            {
                // Disable the first item from Spinner
                // First item will be use for hint
                return false;
            }
            else
            {
                return true;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call without reusing the passed view, using the
            // fragment's activity. BaseAdapter's default getDropDownView calls getView, so the
            // same row serves both the closed spinner and its dropdown.
            View rowView = LayoutInflater.from(context).inflate(R.layout.row_item_spinner, null);

            TextView textView = rowView.findViewById(R.id.textView);

            textView.setText(appList.get(position).getDomainAppName());

            // The hint row at position 0 alone is drawn in gray.
            if(position == 0) {
                // Set the hint text color gray
                textView.setTextColor(Color.parseColor("#868686"));
            }

            return rowView;

        }
    }

}
