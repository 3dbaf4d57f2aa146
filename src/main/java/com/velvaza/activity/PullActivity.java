/*
 * Fetches the list of pending push notifications from the server and shows it in a vertical list
 * with pull-to-refresh. Each fetch makes a fresh 16-character random key and RSA-encrypts it with
 * the stored public key. The encrypted key is sent as challengeResponse together with the device
 * id. The server's reply is then decrypted with a SHA-256-derived form of that same random key and
 * parsed as a JSON array of NotificationModel. The list loads on create, on every new intent
 * delivered to this activity, and on each swipe refresh.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvaza.R;
import com.velvaza.adapter.PullAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyNavigationBaseActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.ErrorLogger;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class PullActivity extends MyNavigationBaseActivity {

    RecyclerView recyclerView;
    DatabaseHandler dbh;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_left_tool;
    ImageView img_right_tool;
    private ArrayList<NotificationModel> notificationModelArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull);
        // Must come before getAllNotification, which stops the swipeRefreshLayout spinner on every
        // exit path.
        findViewByIDS();
        dbh = DatabaseHandler.getInstance(context);
        getAllNotification();

        setUpPullRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newly delivered one,
        // not the one that first started the activity.
        setIntent(intent);
        getAllNotification();
    }

    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);


        // Shows a working back arrow only when the inherited credentials list is non-empty;
        // otherwise the icon is cleared and taps do nothing.
        if (credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);


            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void setUpPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllNotification();
            }
        });
    }

    private void findViewByIDS() {
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefreshLayout = findViewById(R.id.swipetorefresh);
    }

    private void setUpRecycler(ArrayList<NotificationModel> notificationModelArrayList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // A new adapter is built on each successful response, so the list always shows just the
        // latest server data.
        recyclerView.setAdapter(new PullAdapter(context, notificationModelArrayList));
    }

    private void getAllNotification() {

        try {
            // With no network the request is skipped, and the spinner is stopped so a swipe
            // refresh does not keep spinning.
            if (!IPlogic.isNetworkAvailable(context)) {
                Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            final Credentials cred = dbh.getRecord();
            KeyGeneration keyGeneration = new KeyGeneration();
            // ranDomKey is final because the callback below needs it to decrypt. Each call
            // captures its own key, so overlapping refreshes each decrypt with the key they sent.
            final String ranDomKey = LckRandom.createLckPass(16, null);
            String key = Base64.encodeToString(keyGeneration.RSAEncrypt(ranDomKey, cred.getPublicKey()), Base64.NO_WRAP);
            String ipAddress = cred.getAppIp();
            Log.e(TAG, ipAddress);
            String url = "";

            // Only secure flag values 0 and 1 build a URL; any other value leaves url empty, and
            // the check below returns without a request.
            if (cred.getSecureFlag()==0) {
                 url = "http://" + cred.getAppIp() + ":" + cred.getAppPort() +
                        MyConstants.GET_ALLNOTIFICATIONS;
            }
            if (cred.getSecureFlag()==1) {
                url = "https://" + cred.getAppIp() + ":" + cred.getAppPort() +
                        MyConstants.GET_ALLNOTIFICATIONS;
            }
            ErrorLogger.logInfo(TAG, "doInBackground", url);
            if (url.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            jsonObject.put("challengeResponse", key);
            // The device id and encrypted key are appended to the URL by getPostDataString, not
            // sent in the body, which is an empty JSON object.
            url += MyApplication.getInstance().getPostDataString(jsonObject);
            new GenericAsync(context, url,
                    new iPcallBack() {
                        @Override
                        public void myIpCallBack(String serverResponse) {
                            try {
                                // The spinner stops before any check, so it clears whether the
                                // response passes or fails.
                                swipeRefreshLayout.setRefreshing(false);
                                if (!MyApplication.getInstance().validationCheck(context, serverResponse)) {
                                    return;
                                }
                                Log.e(TAG, serverResponse);
                                // The reply is decrypted with a 32-character SHA-256 value derived
                                // from the random key sent in this request; a reply made for
                                // another key fails and lands in the catch below.
                                String decryptedResult = new CryptLib().decrypt(serverResponse, CryptLib.SHA256(ranDomKey, 32));
                                Gson gson = new Gson();
                                notificationModelArrayList = gson.fromJson(decryptedResult, new TypeToken<ArrayList<NotificationModel>>() {
                                }.getType());
                                // A null result means the decrypted text gave no list. An empty
                                // array still resets the adapter, which clears old rows, and then
                                // shows "No pending notification".
                                if (notificationModelArrayList != null)
                                {
                                    setUpRecycler(notificationModelArrayList);
                                    if (notificationModelArrayList.size() == 0)
                                    {
                                        Toast.makeText(context, "No pending notification", Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    Toast.makeText(context, "Data not available", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                swipeRefreshLayout.setRefreshing(false);
                                // On any decrypt or parse failure, the raw server response is
                                // shown as the toast text.
                                Toast.makeText(context, "" + serverResponse, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true, url.startsWith("https"),true).execute(new JSONObject().toString());
        } catch (Exception e) {
            // Catches exceptions thrown while building the request, such as a failed RSA
            // encryption, and stops the spinner.
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    public OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
        }
    };
}
