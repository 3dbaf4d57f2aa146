/*
 * Drives a sectioned, collapsible RecyclerView of policy records (country policies, activated
 * devices, Wi-Fi devices and device decisions), each section under a heading row. The constructor
 * keeps the model's full item list and displays only its heading rows. Tapping a heading collapses
 * every section and splices the matching items, or a placeholder row, in right below it. Each data
 * row offers deletion: a dialog confirms, an encrypted request built from the current credentials
 * is sent to the server, and the outcome decides which screen opens next. performClickItem stores
 * a pending heading index that the next heading bind turns into a simulated tap.
 */
package com.velvaza.adapter;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.activity.AddCountryActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.AddCountryListDialog;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NoItemModel;
import com.velvaza.model.policypackage.ActivatedDevice;
import com.velvaza.model.policypackage.AddCountryModel;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.model.policypackage.DevicesDecision;
import com.velvaza.model.policypackage.HeadingModel;
import com.velvaza.model.policypackage.ManagePolicyModelMain;
import com.velvaza.model.policypackage.MyObjectClass;
import com.velvaza.model.policypackage.WifiDevice;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePolicyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, dialogs, toasts and starting activities, and handed to the delete
     * request and database handler.
     */
    Context context;
    /**
     * Full flat list of every row type from the model; it is only read, and sections are copied
     * out of it when a heading is expanded.
     */
    ArrayList<MyObjectClass> getGenericList;
    /**
     * The list actually displayed. It starts with only the heading rows and grows or shrinks as
     * sections open and close; item count, view types and binding all read from it.
     */
    ArrayList<MyObjectClass> getGenericListClone;
    /**
     * Kept so the add-country screen can receive the whole response serialised as JSON and so the
     * edit-date dialog can read the full country policy list.
     */
    ManagePolicyModelMain modelMain;
    /**
     * Needed to scroll to an opened heading and to query layout state in the deferred auto-expand.
     */
    RecyclerView recyclerView;
    /**
     * Pending heading to open automatically, with -1 meaning none. Values 0 to 3 select country
     * policies, activated devices, Wi-Fi devices and device decisions in that order. Any heading
     * tap resets it to -1.
     */
    int indexToOpen = -1;
    /**
     * Optional listener told the heading's constant string whenever a section is expanded; it may
     * be null and is checked before each call.
     */
    OnMessageRecieveCallBack onMessageRecieveCallBack;

    public ManagePolicyAdapter(Context context, ManagePolicyModelMain modelMain,RecyclerView recyclerView,
                               OnMessageRecieveCallBack onMessageRecieveCallBack) {
        this.context = context;
        this.modelMain = modelMain;
        this.onMessageRecieveCallBack = onMessageRecieveCallBack;
        getGenericList = modelMain.getData().getAllListElements().getgenericObjList();

        /*----------HEADING CLONES----------------*/
        getGenericListClone = new ArrayList<>();
        // Only heading rows are copied, in source order. addItemsLogic later inserts sections at
        // fixed positions 1 to 4, which lands each section directly below its heading only when
        // the headings appear as country policy, activated device, Wi-Fi device, device decision.
        for(int i=0;i< getGenericList.size();i++){
            if(getGenericList.get(i).getDataType()== MyConstants.HEADINGS){
                getGenericListClone.add(getGenericList.get(i));
            }
        }

        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is the row's data-type constant returned by getItemViewType, so each constant
        // maps to one layout and holder class. An unrecognised value falls back to the heading
        // layout and holder.
        switch (viewType) {
            case MyConstants.COUNTRYPOLICY:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_imposed, parent, false);
                viewHolder = new ViewHolder3(itemView);
                break;
            case MyConstants.ACTIVATEDDEVICE:
                 itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activated_devices, parent, false);
                viewHolder = new ViewHolder4(itemView);
                break;
            case MyConstants.WIFIDEVICE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_devices, parent, false);
                viewHolder = new ViewHolder5(itemView);
                break;
            case MyConstants.DEVICEDECESION:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_decesions, parent, false);
                viewHolder = new ViewHolder6(itemView);
                break;
            case MyConstants.HEADINGS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_managepolicy, parent, false);
                viewHolder = new ViewHolder(itemView);
                break;
            case MyConstants.ADDCOUNTRYPOLICY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addcountry, parent, false);
                viewHolder = new ViewHolder2(itemView);
                break;
            case MyConstants.NOITEMFOUND:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_itemsfound, parent, false);
                viewHolder = new ViewHolder7(itemView);
                break;
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_managepolicy, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        // Binds from the displayed list, not the full one. The cast in each branch relies on the
        // holder class having been chosen from the same row's data type.
        MyObjectClass moc = getGenericListClone.get(i);
        Object object = moc.getObject();
        if (holder instanceof ViewHolder) {
            headingLogic((ViewHolder) holder, (HeadingModel) object);
        } else if (holder instanceof ViewHolder2) {
            addCountryLogic((ViewHolder2) holder, (AddCountryModel) object);
        } else if (holder instanceof ViewHolder3) {
            countryPolicyImposedLogic((ViewHolder3) holder, (CountryPolicyImposed) object);
        } else if (holder instanceof ViewHolder4) {
            activatedDeviceLogic((ViewHolder4) holder, (ActivatedDevice) object);
        } else if (holder instanceof ViewHolder5) {
            wifiDeviceLogic((ViewHolder5) holder, (WifiDevice) object);
        } else if (holder instanceof ViewHolder6) {
            deviceDecesionLogic((ViewHolder6) holder, (DevicesDecision) object);
        } else if (holder instanceof ViewHolder7) {
            ViewHolder7 viewHolder7 = (ViewHolder7) holder;
            NoItemModel model = (NoItemModel)object;
            viewHolder7.textView.setText(model.getTitle());
        }
    }

    private void deviceDecesionLogic(ViewHolder6 holder, final DevicesDecision model) {
        // A decision of "Deny", in any letter case, is coloured with the cancel colour; every
        // other decision gets the ok colour.
        if(model.getDecision().equalsIgnoreCase("Deny")){
            holder.tv_decesion.setTextColor(context.getResources().getColor(R.color.cancel_button_color));
        }else{
            holder.tv_decesion.setTextColor(context.getResources().getColor(R.color.ok_button_color));
        }
        holder.tv_decesion.setText(model.getDecision());

        // The status goes into the decision-time field, and the expiry time into the time-left
        // field.
        holder.tv_decesionTime.setText(model.getStatus());
        holder.tv_ip.setText(model.getIp());
        holder.tv_deviceId.setText(model.getDeviceId());
        holder.tv_timeLeft.setText(model.getExpiryTime());

        // The listener is replaced on every bind, so a recycled holder always deletes the record
        // it currently shows.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDeletePolicy(context,MyConstants.DEVICEDECESION,model);
            }
        });
    }

    /**
     * Shows activation time, BSSID and SSID. On delete, doDelete sends the BSSID as the key
     * identifying the record.
     */
    private void wifiDeviceLogic(ViewHolder5 holder, final WifiDevice model) {
        holder.tv_activationTime.setText(model.getActivationTime());
        holder.tv_bssid.setText(model.getBssid());
        holder.tv_ssid.setText(model.getSsid());

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDeletePolicy(context,MyConstants.WIFIDEVICE,model);
            }
        });
    }

    private void activatedDeviceLogic(ViewHolder4 holder, final ActivatedDevice model) {
        holder.tv_ip.setText(model.getIp());
        // An IP type of "1" is shown as TRUSTED in the ok colour; any other value is shown as
        // UNTRUSTED in the cancel colour.
        if(model.getIpType().equalsIgnoreCase("1")){
            holder.tv_network.setText("TRUSTED");
            holder.tv_network.setTextColor(context.getResources().getColor(R.color.ok_button_color));
        }else{
            holder.tv_network.setText("UNTRUSTED");
            holder.tv_network.setTextColor(context.getResources().getColor(R.color.cancel_button_color));
        }
        holder.tv_activationTime.setText(model.getActivationTime());
        holder.tv_deviceId.setText(model.getDeviceId());
        // The mobile type is what fills the device-name field.
        holder.tv_deviceName.setText(model.getMobileType());

        // Deletion is keyed by device ID. When that ID equals this device's own ID,
        // callDeletePolicy asks for a second confirmation.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDeletePolicy(context,MyConstants.ACTIVATEDDEVICE,model);
            }
        });
    }

    private void countryPolicyImposedLogic(ViewHolder3 holder, final CountryPolicyImposed model) {
        // Concatenating with an empty string renders a null country as the text "null" instead of
        // passing null to setText.
        holder.chk_country.setText(""+model.getCountry());
        // For example, T1 "10:00" and T2 "18:00" display as "From 10:00 To 18:00".
        holder.tv_timeStamp.setText("From "+model.getT1()+" To "+model.getT2());
        if(model.isChecked()){
            holder.chk_country.setChecked(true);
        }else{
            holder.chk_country.setChecked(false);
        }
        // The selection lives in the model, not the checkbox. A tap flips isChecked and redraws
        // every row, so the box shown after rebinding always follows the model.
        // getSelectedCountryPolicyImposed collects these flags, and collapsing a section clears
        // them.
        holder.chk_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.isChecked()){
                    model.setChecked(false);
                }else{
                    model.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    private void addCountryLogic(ViewHolder2 holder, final AddCountryModel model) {
        holder.img_countryAddbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*----Add Country Activity Call-------*/
                Bundle bundle = new Bundle();
                // The whole response model is passed to the add-country screen as Gson JSON under
                // PROM_RESPONSE.
                bundle.putString(MyConstants.PROM_RESPONSE, new Gson().toJson(modelMain));
                MyApplication.getInstance().intentTransaction(context, AddCountryActivity.class, bundle);
            }
        });

        holder.img_editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked rows come first. When at least one is checked, every unchecked entry of
                // the model's country policy list is appended after them, so the dialog receives
                // the selection followed by the rest. With nothing checked, only a toast appears.
                ArrayList<CountryPolicyImposed> cpimposed = getSelectedCountryPolicyImposed();
                if(cpimposed.size()>0) {
                    for(int i=0;i<modelMain.getData().getCountryPolicyImposed().size();i++){
                        CountryPolicyImposed policyImposed =modelMain.getData().getCountryPolicyImposed().get(i);
                        if(!policyImposed.isChecked()){
                            cpimposed.add(policyImposed);
                        }
                    }
                    AddCountryListDialog dd = new AddCountryListDialog(context, cpimposed, true);
                    dd.show();
                }else{
                    Toast.makeText(context,R.string.please_select,Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.img_deleteCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checked countries are deleted in one request as a list. With none checked,
                // only a toast is shown.
                ArrayList<CountryPolicyImposed> cpimposed = getSelectedCountryPolicyImposed();
                if(cpimposed.size()>0){
                    callDeletePolicy(context,MyConstants.COUNTRYPOLICY,cpimposed);
                }else{
                    Toast.makeText(context,R.string.please_select,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Confirms and performs the deletion of one record or, for country policies, a list of them.
     * type decides how objects is cast and which request fields are sent, so the type constant and
     * the object's class must match.
     */
    private void callDeletePolicy(Context context, final int type, final Object objects) {
        final CustomDialog dialog = new CustomDialog(context,2);
        dialog.show();
        // The title is cleared; only the activated-device message names the record being deleted.
        dialog.getmTvTitle().setText("");
        if(type==MyConstants.ACTIVATEDDEVICE) {
            ActivatedDevice device = (ActivatedDevice)objects;
            dialog.getmTvMsg().setText("Do you want to delete device ID \"" + device.getDeviceId()+"\"?");
        }else{
            dialog.getmTvMsg().setText("Are you sure you want to delete?");
        }
        dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deleting the device this app runs on also removes its stored account, so that
                // case shows a second dialog naming the user, domain and application, and only its
                // OK runs doDelete. All other records are deleted right after the first OK.
                if(type==MyConstants.ACTIVATEDDEVICE){
                    ActivatedDevice device = (ActivatedDevice)objects;
                    if(device.getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(context))){
                        Credentials credentials = MyApplication.getInstance().getCurrentCredentials(context);
                        final CustomDialog dialog2 = new CustomDialog(context,2);
                        dialog2.show();
                        dialog2.getmTvTitle().setText("");
                        dialog2.getmTvMsg().setText("Deleting "+MyApplication.getInstance().getDeviceId(context)+" will also remove account "+MyApplication.getInstance().getUserText(context,credentials.getUserxml())+" with domain "+credentials.getDomainName()+" & application "+credentials.getApplication());
                        dialog2.getmIvOk().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doDelete();
                                dialog2.dismiss();
                            }
                        });
                        dialog2.getmIvCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                    }else {
                        doDelete();
                    }
                }else{
                    doDelete();
                }
            }

            // Builds and sends the delete request. The URL scheme follows the secure flag: 0 gives
            // http and 1 gives https; any other value leaves the base empty before the query
            // string is appended.
            private void doDelete() {
                String url = "";
                Credentials credentials = MyApplication.getInstance().getCurrentCredentials(context);
                if(credentials.getSecureFlag()== 0){
                    url= "http://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.DELETE_MANAGE_POLICY;
                }
                if(credentials.getSecureFlag() == 1){
                    url= "https://" + credentials.getAppIp() + ":" + credentials.getAppPort() + MyConstants.DELETE_MANAGE_POLICY;
                }
                try {
                    // A 16-character random key is RSA-encrypted with the server's public key from
                    // the credentials and Base64-encoded without line breaks, then sent as
                    // challengeResponse. The payload is encrypted with CryptLib.SHA256(key, 32),
                    // which ties reading the payload to recovering that RSA-protected key.
                    String key= LckRandom.createLckPass(16,null);
                    KeyGeneration kg = new KeyGeneration();
                    String encryptKey = Base64.encodeToString(kg.RSAEncrypt(key,credentials.getPublicKey()),Base64.NO_WRAP);
                    CryptLib cryptLib=new CryptLib();
                    String retToSend = CryptLib.SHA256(key, 32);

                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username",credentials.getUserxml());
                    jsonObject.put("appId",credentials.getAppId());

                    // type picks the request content: "countryDecision" with a JSON array of ucm
                    // IDs, "activatedDevices" with deviceId, "deviceDecision" with Ip, or
                    // "wifiDevices" with bssid. For example, two checked countries with ucm IDs 7
                    // and 9 produce "ucmId":[7,9].
                    if(type==MyConstants.COUNTRYPOLICY){
                        ArrayList<CountryPolicyImposed> list = (ArrayList<CountryPolicyImposed>) objects;
                        jsonObject.put("type","countryDecision");
                        JSONArray ucmlist = new JSONArray();
                        for(int i=0;i<list.size();i++){
                            ucmlist.put(list.get(i).getUcmId());
                        }
                        jsonObject.put("ucmId",ucmlist);
                    }else if(type==MyConstants.ACTIVATEDDEVICE){
                        ActivatedDevice device = (ActivatedDevice)objects;
                        jsonObject.put("type","activatedDevices");
                        jsonObject.put("deviceId",device.getDeviceId());
                    }else if(type==MyConstants.DEVICEDECESION){
                        DevicesDecision devicesDecision = (DevicesDecision)objects;
                        jsonObject.put("type","deviceDecision");
                        jsonObject.put("Ip",devicesDecision.getIp());
                    }
                    else if(type==MyConstants.WIFIDEVICE){
                        WifiDevice wifiDevice = (WifiDevice)objects;
                        jsonObject.put("type","wifiDevices");
                        jsonObject.put("bssid",wifiDevice.getBssid());
                    }
                    String encryptData = cryptLib.encrypt(jsonObject.toString(), retToSend);
                    // The outer object is not posted as a body. getPostDataString encodes it into
                    // the URL, and execute receives only an empty JSON object string.
                    JSONObject jsonObject1 = new JSONObject();

                    jsonObject1.put("challengeResponse", encryptKey);
                    jsonObject1.put("payload", encryptData);
                    jsonObject1.put("deviceId",MyApplication.getInstance().getDeviceId(context));

                    url = url+ MyApplication.getInstance().getPostDataString(jsonObject1);

                    GenericAsync  asyncc = new GenericAsync(context, url, new iPcallBack() {
                        @Override
                        public void myIpCallBack(String response) {
                            // A response that fails validationCheck stops here, with no toast,
                            // navigation or redraw.
                            if (!MyApplication.getInstance().validationCheck(context, response)){
                                return;
                            }
                            Toast.makeText(context, ""+response, Toast.LENGTH_SHORT).show();
                            // Only a response equal to the success string leads to local cleanup
                            // and navigation. Any other text is toasted and then followed only by
                            // the redraw.
                            if(response.equalsIgnoreCase(context.getString(R.string.success))){
                                if(type==MyConstants.COUNTRYPOLICY){

                                }else if(type==MyConstants.ACTIVATEDDEVICE){
                                    ActivatedDevice device = (ActivatedDevice)objects;
                                    // When this device's own entry was removed, its credentials
                                    // are deleted from the local database and the current
                                    // credentials cleared, before the next screen is chosen.
                                    if(device.getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(context))){
                                        DatabaseHandler db= new DatabaseHandler(context);
                                        db.delete(MyApplication.getInstance().getCurrentCredentials(context));
                                        MyApplication.getInstance().setCurrentCredentials(context,null);
                                    }
                                }else if(type==MyConstants.DEVICEDECESION){
                                    DevicesDecision devicesDecision = (DevicesDecision)objects;
                                }
                                else if(type==MyConstants.WIFIDEVICE){
                                    WifiDevice wifiDevice = (WifiDevice)objects;
                                }

                                // The next screen depends on which credentials remain. With none
                                // left, the splash screen opens in a new task that clears the back
                                // stack. With some left and the own device deleted, the home
                                // screen opens; in every other case the policy screen is started
                                // again.
                                DatabaseHandler db = new DatabaseHandler(context);
                                ArrayList<Credentials> listCred = db.getAllCred();
                                if (listCred != null && listCred.size() > 0) {
                                    if(type==MyConstants.ACTIVATEDDEVICE){
                                        ActivatedDevice device = (ActivatedDevice)objects;
                                        if(device.getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(context))){
                                            MyApplication.getInstance().intentTransaction(context, HomeActivity.class,null);
                                        }else{
                                            MyApplication.getInstance().intentTransaction(context, ManagePolicyActivity.class,null);
                                        }
                                    }else{
                                        MyApplication.getInstance().intentTransaction(context, ManagePolicyActivity.class,null);
                                    }
                                }else{
                                    MyApplication.getInstance().intentTransaction(context, SplashActivity.class, null, FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }, true,MyApplication.getInstance().getCurrentCredentials(context).getSecureFlag() == 1,true);

                    asyncc.execute(new String[]{new JSONObject().toString()});
                }catch (Exception e){e.printStackTrace();}

            }
        });
        dialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Scans only the displayed rows, so a country is found only while its section is open. It
     * copies T1 and T2 into from and to on every country row, checked or not, and returns the
     * checked ones in display order. A row whose object fails the cast is logged and skipped.
     */
    private ArrayList<CountryPolicyImposed> getSelectedCountryPolicyImposed() {
        ArrayList<CountryPolicyImposed> cpimposelist = new ArrayList<>();
        for(int i=0;i<getGenericListClone.size();i++){
            if(getGenericListClone.get(i).getDataType()==MyConstants.COUNTRYPOLICY){
                try {
                    CountryPolicyImposed country = (CountryPolicyImposed)getGenericListClone.get(i).getObject();
                    country.setFrom(country.getT1());
                    country.setTo(country.getT2());
                    if(country.isChecked()){
                        cpimposelist.add(country);
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        }
        return cpimposelist;
    }

    /**
     * An expanded heading gets the up arrow and blue background; a collapsed one gets the down
     * arrow and white translucent background.
     */
    private void headingLogic(final ViewHolder holder, final HeadingModel model) {
        holder.tv_heading.setText(""+model.getTitle());
        if (model.isExpanded()) {
            holder.img_expandarrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            holder.rel_BgHeading.setBackground(context.getResources().getDrawable(R.drawable.blue_rectangle));
        } else {
            holder.img_expandarrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            holder.rel_BgHeading.setBackground(context.getResources().getDrawable(R.drawable.white_translucent_rounded));
        }

        // Each heading bind made while an index is pending posts a check. The runnable reads
        // indexToOpen when it runs, so once the matching heading's click resets it to -1, the
        // remaining posted checks do nothing.
        if(indexToOpen!=-1){
            // Post the pending auto-expand click to the UI thread
            postAndNotifyAdapter(new Handler(), holder, model);
        }

        // Every tap first collapses everything, so at most one section is open. Tapping an open
        // heading leaves all sections closed. Tapping a closed heading expands it, notifies the
        // listener and inserts its rows. A heading whose title matches none of the four constants
        // is only collapsed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap also cancels any pending auto-open.
                indexToOpen = -1;
                if (model.isExpanded()) {
                    deletePreviousOpenedItems(holder);
                    model.setExpanded(false);
                }
                else {
                    deletePreviousOpenedItems(holder);
                    model.setExpanded(true);
                    if (model.getTitle().equalsIgnoreCase(MyConstants.COUNTRYPOLICY_STR)) {
                        if(onMessageRecieveCallBack!=null){
                            onMessageRecieveCallBack.onMessageRecieve(MyConstants.COUNTRYPOLICY_STR);
                        }
                        addItemsLogic(MyConstants.COUNTRYPOLICY_STR,holder, model);

                    } else if (model.getTitle().equalsIgnoreCase(MyConstants.ACTIVATEDDEVICE_STR)) {
                        if(onMessageRecieveCallBack!=null)onMessageRecieveCallBack.onMessageRecieve(MyConstants.ACTIVATEDDEVICE_STR);
                        addItemsLogic(MyConstants.ACTIVATEDDEVICE_STR,holder, model);

                    } else if (model.getTitle().equalsIgnoreCase(MyConstants.WIFIDEVICE_STR)) {
                        if(onMessageRecieveCallBack!=null)onMessageRecieveCallBack.onMessageRecieve(MyConstants.WIFIDEVICE_STR);
                        addItemsLogic(MyConstants.WIFIDEVICE_STR,holder, model);

                    } else if (model.getTitle().equalsIgnoreCase(MyConstants.DEVICEDECESION_STR)) {
                        if(onMessageRecieveCallBack!=null)onMessageRecieveCallBack.onMessageRecieve(MyConstants.DEVICEDECESION_STR);
                        addItemsLogic(MyConstants.DEVICEDECESION_STR,holder, model);

                    }
                }

                notifyDataSetChanged();
            }
        });

    }

    /**
     * The heading's title must match the constant for indexToOpen, so only the heading for that
     * index is tapped. Deferring the tap means its list edits and adapter notifications happen
     * after the current bind pass, not inside it.
     */
    protected void postAndNotifyAdapter(Handler handler, final ViewHolder viewHolder,final HeadingModel headingModel) {
        handler.post(new Runnable() {
            public void run() {
                try{
                    recyclerView.isComputingLayout();
                    if(indexToOpen!=-1){
                        if(indexToOpen==0){
                            if (headingModel.getTitle().equalsIgnoreCase(MyConstants.COUNTRYPOLICY_STR)){
                                viewHolder.itemView.performClick();
                            }
                        }else if(indexToOpen==1){
                            if (headingModel.getTitle().equalsIgnoreCase(MyConstants.ACTIVATEDDEVICE_STR))
                                viewHolder.itemView.performClick();
                        }else if(indexToOpen==2){
                            if (headingModel.getTitle().equalsIgnoreCase(MyConstants.WIFIDEVICE_STR))
                                viewHolder.itemView.performClick();
                        }else if(indexToOpen==3){
                            if (headingModel.getTitle().equalsIgnoreCase(MyConstants.DEVICEDECESION_STR))
                                viewHolder.itemView.performClick();
                        }
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Copies the section's rows from the full list in source order; the country section also takes
     * the add-country action row. It adds a placeholder when the section is empty, splices the
     * rows into the displayed list just below the heading, and scrolls to the heading.
     */
    private void addItemsLogic(String title, RecyclerView.ViewHolder holder, final HeadingModel model) {
        ArrayList<MyObjectClass> myDataList = new ArrayList<>();
        for(int i=0;i< getGenericList.size();i++){
            if(title.equalsIgnoreCase(MyConstants.COUNTRYPOLICY_STR)){
                if(getGenericList.get(i).getDataType()==MyConstants.COUNTRYPOLICY || getGenericList.get(i).getDataType()==MyConstants.ADDCOUNTRYPOLICY){
                    myDataList.add(getGenericList.get(i));
                }
            }else if(title.equalsIgnoreCase(MyConstants.ACTIVATEDDEVICE_STR)){
                if(getGenericList.get(i).getDataType()==MyConstants.ACTIVATEDDEVICE){
                    myDataList.add(getGenericList.get(i));
                }
            }else if(title.equalsIgnoreCase(MyConstants.WIFIDEVICE_STR)){
                if(getGenericList.get(i).getDataType()==MyConstants.WIFIDEVICE){
                    myDataList.add(getGenericList.get(i));
                }
            } else if(title.equalsIgnoreCase(MyConstants.DEVICEDECESION_STR)){
                if(getGenericList.get(i).getDataType()==MyConstants.DEVICEDECESION){
                    myDataList.add(getGenericList.get(i));
                }
            }
        }
        // The placeholder row is built on every call but added only when the section is empty; its
        // default text is replaced with a section-specific one.
        NoItemModel noItemModel = new NoItemModel();
        noItemModel.setTitle("Oops no item found!");
        MyObjectClass moc = new MyObjectClass();
        moc.setDataType(MyConstants.NOITEMFOUND);
        moc.setObject(noItemModel);


        if(title.equalsIgnoreCase(MyConstants.COUNTRYPOLICY_STR)){
            // The country section counts the add-country row, so a size of 1 means that row alone
            // with no countries. For example, a source with the add row and no policies yields
            // [add row, "No country added!"]. The other sections check for size 0.
            if(myDataList.size()==1){
                noItemModel.setTitle("No country added!");
                myDataList.add(moc);
            }
            // Position 1 is directly after heading 0 because deletePreviousOpenedItems left only
            // headings in the displayed list; likewise positions 2, 3 and 4 follow headings 1, 2
            // and 3. The scroll target is the heading's own index.
            getGenericListClone.addAll(1,myDataList);
            notifyItemInserted(1);
            recyclerView.scrollToPosition(0);
        }else if(title.equalsIgnoreCase(MyConstants.ACTIVATEDDEVICE_STR)){
            if(myDataList.size()==0){
                noItemModel.setTitle("No activated device found!");
                myDataList.add(moc);
            }
            getGenericListClone.addAll(2,myDataList);
            notifyItemInserted(2);
            recyclerView.scrollToPosition(1);
        }else if(title.equalsIgnoreCase(MyConstants.WIFIDEVICE_STR)){
            if(myDataList.size()==0){
                noItemModel.setTitle("No wifi device found!");
                myDataList.add(moc);
            }
            getGenericListClone.addAll(3,myDataList);
            notifyItemInserted(3);
            recyclerView.scrollToPosition(2);
        }else if(title.equalsIgnoreCase(MyConstants.DEVICEDECESION_STR)){
            if(myDataList.size()==0){
                noItemModel.setTitle("No device decision found!");
                myDataList.add(moc);
            }
            getGenericListClone.addAll(4,myDataList);
            notifyItemInserted(4);
            recyclerView.scrollToPosition(3);
        }
    }

    /**
     * Walks backwards so that removing index i never shifts rows not yet visited. Every heading is
     * collapsed, every removed country row is unchecked, and every non-heading row is removed,
     * leaving only headings. pos ends as the lowest removed index: [H0, add, C, H1, H2, H3]
     * removes index 2, then 1, so pos is 1.
     */
    private void deletePreviousOpenedItems(RecyclerView.ViewHolder holder) {
        int pos =0;
        for(int i=getGenericListClone.size()-1;i>=0;i--){
            if(getGenericListClone.get(i).getDataType()==MyConstants.HEADINGS){
                HeadingModel model = (HeadingModel)getGenericListClone.get(i).getObject();
                model.setExpanded(false);
            }else {
                if(getGenericListClone.get(i).getDataType()==MyConstants.COUNTRYPOLICY){
                    CountryPolicyImposed imposed = (CountryPolicyImposed)getGenericListClone.get(i).getObject();
                    imposed.setChecked(false);
                }
                getGenericListClone.remove(i);
                pos=i;
            }
        }
        notifyItemRemoved(pos);
    }

    @Override
    public int getItemCount() {
        return getGenericListClone.size();
    }

    /**
     * The data-type constant doubles as the view type, which is what onCreateViewHolder switches
     * on.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        return getGenericListClone.get(position).getDataType();
    }

    /*---------View Holder classes----------*/
    public static class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Heading row views: title text, expand arrow and the background that changes with
         * expansion.
         */
        TextView tv_heading;
        ImageView img_expandarrow;
        RelativeLayout rel_BgHeading;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_heading = itemView.findViewById(R.id.tv_heading);
            img_expandarrow = itemView.findViewById(R.id.img_expand_arrow);
            rel_BgHeading = itemView.findViewById(R.id.rel_bg_hadings);
        }
    }

    /**
     * The three action icons of the country section's action row: add, edit dates and delete
     * selected.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder{
        ImageView img_countryAddbtn;
        ImageView img_editDate;
        ImageView img_deleteCountry;

        public ViewHolder2(@NonNull View itemView) {
            super(itemView);

            img_countryAddbtn = itemView.findViewById(R.id.img_country_add_btn);
            img_editDate = itemView.findViewById(R.id.img_edit_date);
            img_deleteCountry = itemView.findViewById(R.id.img_delete_country);
        }
    }

    /**
     * One country policy row: a checkbox labelled with the country, plus its time range.
     */
    public static class ViewHolder3 extends RecyclerView.ViewHolder{
        TextView tv_timeStamp;
        CheckBox chk_country;

        public ViewHolder3(@NonNull View itemView) {
            super(itemView);

            tv_timeStamp = itemView.findViewById(R.id.tv_time_stamp);
            chk_country = itemView.findViewById(R.id.chk_country);

        }
    }

    /**
     * Activated device row: name, ID, activation time, IP, trusted/untrusted label and delete
     * icon.
     */
    public static class ViewHolder4 extends RecyclerView.ViewHolder{
        TextView tv_deviceName;
        TextView tv_deviceId;
        TextView tv_activationTime;
        TextView tv_ip;
        TextView tv_network;
        ImageView img_delete;

        public ViewHolder4(@NonNull View itemView) {
            super(itemView);
            img_delete = itemView.findViewById(R.id.img_delete);
            tv_deviceName = itemView.findViewById(R.id.tv_device_name);
            tv_deviceId = itemView.findViewById(R.id.tv_device_id);
            tv_activationTime = itemView.findViewById(R.id.tv_activation_time);
            tv_ip = itemView.findViewById(R.id.tv_ip);
            tv_network = itemView.findViewById(R.id.tv_network);
        }
    }

    /**
     * Wi-Fi device row: BSSID, SSID, activation time and delete icon.
     */
    public static class ViewHolder5 extends RecyclerView.ViewHolder{
        ImageView img_delete;
        TextView tv_bssid;
        TextView tv_ssid;
        TextView tv_activationTime;

        public ViewHolder5(@NonNull View itemView) {
            super(itemView);
            img_delete = itemView.findViewById(R.id.img_delete);
            tv_bssid = itemView.findViewById(R.id.tv_bssid);
            tv_ssid = itemView.findViewById(R.id.tv_ssid);
            tv_activationTime = itemView.findViewById(R.id.tv_activation_time);
        }
    }

    /**
     * Device decision row: IP, device ID, decision, decision time, time left and delete icon.
     */
    public static class ViewHolder6 extends RecyclerView.ViewHolder{
        ImageView img_delete;
        TextView tv_ip;
        TextView tv_deviceId;
        TextView tv_decesion;
        TextView tv_decesionTime;
        TextView tv_timeLeft;

        public ViewHolder6(@NonNull View itemView) {
            super(itemView);
            img_delete = itemView.findViewById(R.id.img_delete);
            tv_ip = itemView.findViewById(R.id.tv_ip);
            tv_deviceId = itemView.findViewById(R.id.tv_device_id);
            tv_decesion = itemView.findViewById(R.id.tv_decesion);
            tv_decesionTime = itemView.findViewById(R.id.tv_decesion_time);
            tv_timeLeft = itemView.findViewById(R.id.tv_time_left);
        }
    }

    /**
     * Placeholder row whose single text shows the section-specific empty message.
     */
    public static class ViewHolder7 extends RecyclerView.ViewHolder{
        TextView textView;
        public ViewHolder7(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_noItem);
        }
    }

    /**
     * Only stores the index; nothing is redrawn here. It takes effect on the next heading bind, so
     * a value of 1 opens the activated devices section once headings are bound.
     */
    public void performClickItem(int i) {
        indexToOpen = i;
    }
}
