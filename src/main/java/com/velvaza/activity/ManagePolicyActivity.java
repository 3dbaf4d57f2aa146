/*
 * Fetches the manage-policy data for the current account from its server and shows it in a
 * pull-to-refresh list, optionally opening one entry automatically. Creation, a new intent, a pull
 * refresh and picking another user from the toolbar popup all go through bundleLogic, which
 * updates the toolbar and sends the request. Each request sends a fresh random key encrypted with
 * the account's RSA public key, together with a payload encrypted under a hash of that key. The
 * reply is decrypted with the same derived key and parsed into the list. onMessageRecieve only
 * stores an index, which is applied when the next reply is shown.
 */
package com.velvaza.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvaza.R;
import com.velvaza.adapter.ManagePolicyAdapter;
import com.velvaza.adapter.SimpleTextViewAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.policypackage.HeadingModel;
import com.velvaza.model.policypackage.ManagePolicyModelMain;
import com.velvaza.model.policypackage.MyObjectClass;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.RecyclerSectionItemDecoration;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class ManagePolicyActivity extends MyNavigationBaseActivity implements OnMessageRecieveCallBack {
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;

    SwipeRefreshLayout swipeRefreshLayout;
    private String response="";

    /**
     * -1 means nothing is opened automatically; 0 to 3 are set by onMessageRecieve. The value
     * persists across reloads and is reset only when another user is picked.
     */
    int indexToOpen=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managepolicy);
        findViewByIds();
        setUpPullRefresh();
        bundleLogic();
    }

    private void setUpPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bundleLogic();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
        bundleLogic();
    }

    private void findViewByIds() {
        recyclerView=findViewById(R.id.recyclerview);
        swipeRefreshLayout=findViewById(R.id.swipetorefresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void doToolbarLogic() {

        // The right toolbar button opens the user-switch popup. It is hidden only when there is
        // exactly one credential; a null or empty list leaves it visible.
        tv_right_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });
        tv_right_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user,0,0,0);
        tv_right_tool.setVisibility(View.VISIBLE);
        if(credentials!=null &&credentials.size()==1){
            tv_right_tool.setVisibility(View.GONE);
        }else{
            tv_right_tool.setVisibility(View.VISIBLE);
        }
    }

    private void showPopup(View view) {
        // Closes any earlier popup so only one is open at a time.
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
        // The popup is 70% of the screen width, so 1080 px gives 756.
        int width= (int) (getResources().getDisplayMetrics().widthPixels*.7);
        LayoutInflater layoutInflater
                = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.ll_blank, null, false);
        popupWindow = new PopupWindow(
                popupView,
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background set together with outside-touchable lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view);
        RecyclerView rvUsers=popupView.findViewById(R.id.recyclerview);
        rvUsers.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        SimpleTextViewAdapter userAdapter = new SimpleTextViewAdapter(context, credentials, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Switching users clears the pending index, makes the chosen credential current
                // and reloads the list for it.
                indexToOpen=-1;
                MyApplication.getInstance().setCurrentCredentials(context,credentials.get(position));
                bundleLogic();
                popupWindow.dismiss();
            }
        });
        rvUsers.setAdapter(userAdapter);
    }

    private void bundleLogic() {
        doToolbarLogic();
        getManagePolicyUser(MyApplication.getInstance().getCurrentCredentials(context));
    }

    private void getManagePolicyUser(final Credentials credentials) {
        String url="";
        String key="";
        // A secure flag of 0 selects http and 1 selects https. Any other value leaves url empty
        // before the query string is appended.
        if(credentials.getSecureFlag()==0) {
            url= "http://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.GET_MANAGE_POLICY_ACCOUNT;
        }
        if(credentials.getSecureFlag()==1) {
            url = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.GET_MANAGE_POLICY_ACCOUNT;
        }
        //key Generation

        try {

            // A new random key, created with length argument 16, is made for every request, so
            // each reply can only be decrypted by the callback of that same request.
            key= LckRandom.createLckPass(16,null);
            //encrypt key from public key
            String encryptedBase64Key = Base64.encodeToString(new KeyGeneration().RSAEncrypt(key, credentials.getPublicKey()), Base64.NO_WRAP);

            //creating payload
            CryptLib cryptLib=new CryptLib();
            // The symmetric key is derived from the random key and is captured by the callback to
            // decrypt the reply. The server recovers it from the RSA-encrypted challengeResponse.
            final String payLoadkey = CryptLib.SHA256(key, 32);

            JSONObject payload=new JSONObject();
            payload.put("username",credentials.getUserxml());
            payload.put("appId",credentials.getAppId());
            final String encryptedPayload = cryptLib.encrypt(payload.toString(), payLoadkey);

            JSONObject reqDetail=new JSONObject();
            reqDetail.put("challengeResponse",encryptedBase64Key);
            reqDetail.put("payload",encryptedPayload);
            reqDetail.put("deviceId",MyApplication.getInstance().getDeviceId(context));
            //hitting backend call
            url=url+MyApplication.getInstance().getPostDataString(reqDetail);
            GenericAsync genericAsync=new GenericAsync(context, url,
                    new iPcallBack() {
                        @Override
                        public void myIpCallBack(String response) {
                            // Refreshing stops before validation, so the spinner ends even when
                            // the reply is rejected.
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                // A reply that fails the check is dropped without decryption.
                                if (!MyApplication.getInstance().validationCheck(context,response)){
                                    return;
                                }
                                response = cryptLib.decrypt(response, payLoadkey);
                                setUpRecyclerview(response);
                            }catch (Exception e){
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                                Toast.makeText(context, ""+response, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },true,credentials.getSecureFlag()==1,true);
            genericAsync.execute(new JSONObject().toString());
        } catch (Exception e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    private void setUpRecyclerview(String myData) {
        ManagePolicyModelMain model;


        Gson gson = new Gson();
        // A new adapter is built for every reply, so any opened state from an earlier load is
        // lost. The activity itself is passed, and it implements OnMessageRecieveCallBack.
        model = gson.fromJson(myData, ManagePolicyModelMain.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        ManagePolicyAdapter managePolicyAdapter = new ManagePolicyAdapter(context, model, recyclerView, this);
        recyclerView.setAdapter(managePolicyAdapter);
        // The stored index is reapplied on each load. For example, after a WIFIDEVICE_STR message,
        // item 2 is clicked.
        if(indexToOpen!=-1){
            managePolicyAdapter.performClickItem(indexToOpen);
        }

     }

    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<MyObjectClass> myObjectClassList) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                if(myObjectClassList.get(position).getObject() instanceof HeadingModel && ((HeadingModel)myObjectClassList.get(position).getObject()).isExpanded()){
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                if(myObjectClassList.get(position).getObject() instanceof HeadingModel){
                    return ((HeadingModel)myObjectClassList.get(position).getObject()).getTitle();
                }
                return "";
            }
        };
    }


    @Override
    public void onMessageRecieve(String message) {
        // Matching ignores case. An unrecognised message keeps the previous index, and nothing
        // reloads until the next bundleLogic call.
        if(message.equalsIgnoreCase(MyConstants.COUNTRYPOLICY_STR)){
            indexToOpen=0;
        }else  if(message.equalsIgnoreCase(MyConstants.ACTIVATEDDEVICE_STR)){
            indexToOpen=1;
        }else  if(message.equalsIgnoreCase(MyConstants.WIFIDEVICE_STR)){
            indexToOpen=2;
        }else  if(message.equalsIgnoreCase(MyConstants.DEVICEDECESION_STR)){
            indexToOpen=3;
        }

    }

}
