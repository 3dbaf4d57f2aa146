/*
 * Shows a dialog of country entries, each with a from/to time, checks them, and sends them
 * encrypted to the server that the stored credentials point to. The same models list is given to
 * the adapter and read again when the bottom button is clicked. onClick stops at the first entry
 * with a missing time or with an overlap against another entry of the same country. Only when
 * neither is found does addCountryLogic build the request. isEdit picks the endpoint, which
 * entries are sent and whether each carries its ucmId. When the server answers, the dialog closes
 * and the app moves to ManagePolicyActivity.
 */
package com.velvaza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.adapter.AddCountryListDialogAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyBaseDialog;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCountryListDialog extends MyBaseDialog implements View.OnClickListener {
    RecyclerView recyclerView;
    AddCountryListDialogAdapter adapter;
    /**
     * The entries the dialog lists, checks and sends.
     */
    ArrayList<CountryPolicyImposed> models;
    Context context;
    RelativeLayout rel_bottom_btn;
    /**
     * Chooses the update endpoint and sends every entry with its ucmId when true; when false, only
     * checked entries go to the add endpoint.
     */
    boolean isEdit = false;
    /**
     * Opens the dialog in add mode.
     */
    public AddCountryListDialog(Context context, ArrayList<CountryPolicyImposed> models) {
        super(context);
        this.models = models;
        this.context = context;
        isEdit = false;
    }

    /**
     * Lets the caller choose edit mode or add mode.
     */
    public AddCountryListDialog(Context context, ArrayList<CountryPolicyImposed> models,boolean isEdit){
        super(context);
        this.isEdit = isEdit;
        this.models = models;
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window takes 90% of each screen dimension; a 1080 px wide screen gives 972 px.
        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.90);

        int height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.90);

        getWindow().setLayout(width, height);

        setContentView(R.layout.dialog_country_list);

        recyclerView = findViewById(R.id.recyclerview);
        rel_bottom_btn = findViewById(R.id.rel_bottom_btn);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        if (isEdit) {
            adapter = new AddCountryListDialogAdapter(context, models,isEdit,this);
        } else {
            adapter = new AddCountryListDialogAdapter(context, models,isEdit,this);
        }
        // The adapter gets this dialog and the same models list, so the entries checked on click
        // are the ones the list holds.
        recyclerView.setAdapter(adapter);
        rel_bottom_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rel_bottom_btn) {
                // Guards against a click that arrives before onCreate has made the adapter.
                if (adapter == null) {
                    return;
                }

                // Only one of these two markers is ever set, because each failure ends the outer
                // loop at once.
                boolean isTimeValid = true;
                int index = -1;
                // Entries are checked in order: a missing time period or an overlap with
                // another entry of the same country stops the check at the first hit. When adding,
                // only the checked entries, the ones sent, are checked (against every entry).
                outer:
                for (int i =0 ; i < models.size(); i++) {
                    CountryPolicyImposed temp = models.get(i);
                    if (!isEdit && !temp.isChecked()) continue;
                    // A missing start or end records this index and stops the loop; the message
                    // later names its country.
                    if(temp.getFrom() == null || temp.getTo() == null){
                        index = i;
                        break;
                    }
                    for (int j =0; j < models.size(); j++) {
                        // Skips comparing an entry with itself, which would always count as an
                        // overlap.
                        if(i == j) continue;
                        CountryPolicyImposed temp1 = models.get(j);
                        // Countries are matched without regard to case, so two spellings that
                        // differ only in case still count as the same country.
                        if(temp.getCountry().equalsIgnoreCase(temp1.getCountry())) {
                            String t1 = temp.getFrom();
                            String t2 = temp.getTo();
                            String t11 = temp1.getFrom();
                            String t21 = temp1.getTo();

                            // Both entries' times must parse with this pattern to be compared.
                            SimpleDateFormat format = new SimpleDateFormat(MyConstants.DATEFORMAT3);
                            try {
                                long l1 = format.parse(t1).getTime();
                                long l2 = format.parse(t2).getTime();
                                long l11 = format.parse(t11).getTime();
                                long l21 = format.parse(t21).getTime();

                                // Orders the two entries by start time, then tests whether the
                                // earlier one reaches the later start. With A 10:00–12:00 and B
                                // 11:00–13:00, checking A gives l1 < l11, and 12:00 ≥ 11:00, so
                                // they overlap. A period that ends exactly when the other starts
                                // also counts as an overlap.
                                if(l1 >  l11) {
                                    if (l21 >= l1) {
                                        isTimeValid = false;
                                        break outer;
                                    }
                                } else if(l1 < l11) {
                                    if (l2 >= l11) {
                                        isTimeValid = false;
                                        break outer;
                                    }
                                } else {
                                    // Two equal start times always count as an overlap, whatever
                                    // the end times are.
                                    isTimeValid = false;
                                    break outer;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (!isTimeValid) {
                    Toast.makeText(context, "Same countries are not allowed at same interval.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (index != -1) {
                    Toast.makeText(context, "Please submit time period of country " + models.get(index).getCountry(), Toast.LENGTH_SHORT).show();
                    return;
                }

                addCountryLogic();
        }
    }

    private void addCountryLogic() {

        Credentials credentials = MyApplication.getInstance().getCurrentCredentials(context);
        String url = "";
        // Flag 0 gives an http address and flag 1 gives https. With any other value the URL stays
        // empty before the query string is added.
        if (credentials.getSecureFlag() == 0) {
             if (isEdit) {
                 url = "http://"+credentials.getAppIp()+":"+credentials.getAppPort()+MyConstants.UPDATE_COUNTRY;
             } else {
                 url  = "http://"+credentials.getAppIp()+":"+credentials.getAppPort() + MyConstants.ADD_NEW_COUNTRY;
             }
        }

        if (credentials.getSecureFlag() == 1) {
            if (isEdit) {
                url = "https://"+credentials.getAppIp()+":"+credentials.getAppPort()+MyConstants.UPDATE_COUNTRY;
            } else {
                url = "https://"+credentials.getAppIp()+":"+credentials.getAppPort()+MyConstants.ADD_NEW_COUNTRY;
            }
        }

        try {
            // Makes a fresh 16-character random key for each request.
            String key = LckRandom.createLckPass(16, null);

            // The raw random key is RSA-encrypted with the stored public key and Base64-encoded
            // without line breaks.
            String lckKey = Base64.encodeToString(new KeyGeneration().RSAEncrypt(key, credentials.getPublicKey()), Base64.NO_WRAP);

            CryptLib _crypt = new CryptLib();
            // The key is replaced by its SHA-256 form only after the RSA step. The payload is
            // encrypted with this derived key, while challengeResponse carries the raw one.
            // Swapping the order would wrap the hash instead.
            key = CryptLib.SHA256(key, 32);

            JSONObject main = new JSONObject();
            main.put("username", credentials.getUserxml());
            main.put("appId", credentials.getAppId());

            JSONArray jsonArray = new JSONArray();

            for (int i =0; i < models.size() ; i++) {
                CountryPolicyImposed countryPolicyImposed = models.get(i);
                JSONObject temp = new JSONObject();

                if (!isEdit) {
                    if (!models.get(i).isChecked()) {
                        continue;
                    }
                } else {
                    // In edit mode every entry is sent, and an entry with no ucmId is sent as -1.
                    temp.put("ucmId", countryPolicyImposed.getUcmId() != null ? countryPolicyImposed.getUcmId() : -1);
                }


                temp.put("countryname", countryPolicyImposed.getCountry());
                temp.put("time1", countryPolicyImposed.getFrom());
                temp.put("time2", countryPolicyImposed.getTo());
                jsonArray.put(temp);
            }
            main.put("countryList", jsonArray);
            String encryptedPayload = _crypt.encrypt(main.toString(), key);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("challengeResponse", lckKey);
            jsonObject.put("payload", encryptedPayload);

            jsonObject.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            // The encrypted fields are added to the URL through getPostDataString.
            url = url + MyApplication.getInstance().getPostDataString(jsonObject);

            GenericAsync async;
          async =  new GenericAsync(context, url, new iPcallBack() {
              @Override
              public void myIpCallBack(String object) {
                  // If validationCheck rejects the response, the callback returns and the dialog
                  // stays open.
                  if (!MyApplication.getInstance().validationCheck(context, object)) {
                      return;
                  }

                  // The success string from resources is matched without regard to case. Any other
                  // response is shown to the user as it is.
                  if (object.equalsIgnoreCase(context.getString(R.string.success))) {
                      Toast.makeText(context, "Record added successfully", Toast.LENGTH_SHORT).show();
                  } else {
                      Toast.makeText(context, object, Toast.LENGTH_SHORT).show();
                  }

                  // The dialog closes and the app moves to ManagePolicyActivity whatever the
                  // server answered, as long as validation passed.
                  AddCountryListDialog.this.dismiss();

                  MyApplication.getInstance().intentTransaction(context, ManagePolicyActivity.class, null);
              }
          } ,true, credentials.getSecureFlag() == 1, true);

            // An empty JSON object is passed to execute, since the request data are already in the
            // URL.
            async.execute(new JSONObject().toString());



        } catch (Exception e) {
            // Any failure while building the request is only logged, so nothing is sent and the
            // dialog stays open.
            e.printStackTrace();
        }

    }
}
