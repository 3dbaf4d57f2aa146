/*
 * Registers this device with a server using an activation key typed into a PIN field and a server
 * URL. Submitting the form calls getPublicKey, which asks the server for its public key. It then
 * RSA-encrypts a fresh random key as the challenge and encrypts the activation key with a SHA-256
 * secret derived from that random key. getGenericQRCODE sends both values and decrypts the reply
 * with the same secret. It hands the returned QR code to HandleXMLData, then opens HomeActivity.
 * serverIP and MyServerPublicKey are written in the first step and read in the second, so the two
 * requests must run in that order.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.HandleXMLData;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.chaos.view.PinView;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GenricActivity extends MyAppcompatActivity implements View.OnClickListener {
    private RelativeLayout mRlSubmitBtn;
    private EditText mEtName;
    private EditText mEtPassWd;
    private PinView mActivationKey;
    private EditText mEtServerUrl;
    private EditText mTxtActivationKey;
    /**
     * Trimmed text of the URL field, set by getPublicKey and reused as the base of the second
     * request's URL.
     */
    private String serverIP = "";
    /**
     * Read from the "bundle" extra by bundleLogic and forwarded to HandleXMLData, so one screen
     * serves both first registration and update.
     */
    private boolean isUpdate = false;
    /**
     * Last comma-separated field of the public-key reply, kept so HandleXMLData receives the same
     * key that encrypted the challenge.
     */
    private String MyServerPublicKey = "";
    TextView tv_left_tool;
    ImageView img_right_tool;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genric);
        findViewsByIds();
        setUptoolbar();
        bundleLogic();
    }

    /**
     * Back navigation is offered only when the inherited credentials list is non-null and
     * non-empty, that is, when an account already exists to return to.
     */
    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);
        if (credentials != null && credentials.size() != 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            // Replacing the listener with an empty one matters when onNewIntent runs this again,
            // as it removes a back handler set on an earlier call.
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }



    }

    public void findViewsByIds() {
        mEtName=findViewById(R.id.et_name);
        mEtPassWd=findViewById(R.id.et_passwd);
        mEtServerUrl=findViewById(R.id.et_server_url);
        mTxtActivationKey=findViewById(R.id.et_activation_key);
        mActivationKey=findViewById(R.id.pinView);


        mRlSubmitBtn=findViewById(R.id.rel_bottom_btn);
        mRlSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The key is checked before the URL, so with both empty only the activation-key toast is
        // shown. Only emptiness is tested here.
        if (id == R.id.rel_bottom_btn) {
            String activationKey=mActivationKey.getText().toString();
            if(activationKey.isEmpty()){
                Toast.makeText(context,R.string.activationkey_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if(mEtServerUrl.getText().toString().isEmpty()){
                Toast.makeText(context,R.string.server_ip_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            getPublicKey(activationKey);

        }
    }

    /**
     * Re-reading the new intent refreshes the toolbar and isUpdate when this existing instance is
     * brought forward instead of being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUptoolbar();
        bundleLogic();
    }

    private void bundleLogic() {
        try{
            // isUpdate changes only when the extra is present. Without it, or on an exception, the
            // earlier value is kept.
            if(getIntent().hasExtra("bundle")) {
                isUpdate = getIntent().getBundleExtra("bundle").getBoolean(MyConstants.isUpdate, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // When showFields is false the user types the URL. Otherwise the URL is built from the
        // current credential and the field is hidden, so the user cannot edit it.
        if (!MyApplication.getInstance().showFields(context)){
            mEtServerUrl.setVisibility(View.VISIBLE);
        }else{
            Credentials credential= MyApplication.getInstance().getCurrentCredentials(context);
            String url="";
            if (credential.getSecureFlag() == 0)
                url = "http://" + credential.getAppIp() + ":" + credential.getAppPort();
            if (credential.getSecureFlag() == 1)
                url = "https://" + credential.getAppIp() + ":" + credential.getAppPort();
            mEtServerUrl.setText(url);
            mEtServerUrl.setVisibility(View.GONE);
        }

    }

    private void getPublicKey(final String activationKey) {
        serverIP=mEtServerUrl.getText().toString().trim();
        String url = serverIP + MyConstants.GET_GENERIC_PUBLICKEY;
        JSONObject request = new JSONObject();
        new GenericAsync(context, url, new iPcallBack() {
            @Override
            public void myIpCallBack(String output) {
                try {
                    // An empty reply or the failed-to-connect text is shown as a connection
                    // failure. Exceptions thrown anywhere below fall through to the try-later
                    // toast.
                    if (!output.isEmpty() && !output.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                        // Only the last field is used; for example, "x,y,KEY" gives "KEY", and a
                        // reply without commas is used whole.
                        String outputDecoded[] = output.split(",");
                        if (outputDecoded != null && outputDecoded.length != 0) {
                            String randomKey = LckRandom.createLckPass(16, null);
                            KeyGeneration keyGeneration = new KeyGeneration();

                            MyServerPublicKey = outputDecoded[outputDecoded.length - 1];
                            // The 16-character random key is RSA-encrypted with the server's key
                            // and Base64-encoded on one line. Only the holder of the matching
                            // private key can recover it.
                            String challenge = Base64.encodeToString(keyGeneration.RSAEncrypt(randomKey, MyServerPublicKey), Base64.NO_WRAP);
                            CryptLib crypt = new CryptLib();
                            // The secret comes from the random key, so anyone who recovers the
                            // random key from the challenge can derive the same secret and decrypt
                            // the payload.
                            String secretKey = CryptLib.SHA256(randomKey, 32);
                            String payLoad = crypt.encrypt(activationKey, secretKey);
                            getGenericQRCODE(challenge, payLoad, secretKey);
                        }
                    } else {
                        MyApplication.getInstance().showToast(context, getString(R.string.failedtoconnect));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                }
            }
        }, true, serverIP.toLowerCase().startsWith("https"), true).execute(request.toString());
    }

    private void getGenericQRCODE(final String challenge, final String payLoad, final String secretKey) {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("challenge", challenge);
            requestParams.put("payload", payLoad);

            // The challenge and payload travel in the URL via getPostDataString, while the request
            // body is an empty JSON object.
            String url = serverIP + MyConstants.GET_GENERIC_QRCODE + MyApplication.getInstance().getPostDataString(requestParams);
            new GenericAsync(context, url, new iPcallBack() {
                @Override
                public void myIpCallBack(String output) {
                    try {
                        CryptLib decrpt = new CryptLib();
                        // The reply must be encrypted with the same secretKey. A decrypt or parse
                        // failure tells the user to try later.
                        String outPutDecrpt = decrpt.decrypt(output, secretKey);
                        // Decrypt and parse the response
                        SuccessModel success = new Gson().fromJson(outPutDecrpt, SuccessModel.class);
                        // The status is compared to the success string, ignoring case. Any other
                        // status is shown to the user as a toast.
                        if (success.getStatus().equalsIgnoreCase(context.getString(R.string.success))) {
                            new HandleXMLData(context, new iPcallBack() {
                                @Override
                                public void myIpCallBack(String output) {
                                    // Both "success" and the security-parameter update reply open
                                    // HomeActivity in a cleared task, so Back cannot return here.
                                    // Only plain success shows a toast, and any other reply leaves
                                    // the user on this screen.
                                    if (output.equalsIgnoreCase("success")) {
                                        Toast.makeText(context, "Successfully Registered", Toast.LENGTH_SHORT).show();
                                        MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    } else if (output.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
                                        MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                }
                            }, "", isUpdate, MyServerPublicKey).execute(success.getQrCode());
                        } else {
                            Toast.makeText(context, "" + success.getStatus(), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(context, getString(R.string.tryLater));
                    }
                }
            }, true, url.toLowerCase().startsWith("https"), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
