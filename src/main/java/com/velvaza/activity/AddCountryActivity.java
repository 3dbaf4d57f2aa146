/*
 * Lets the user pick countries from a list parsed out of JSON passed in the launching intent, and
 * hands them to a dialog. bundleLogic turns the JSON into a ManagePolicyModelMain and builds the
 * adapter. The search field filters that adapter. The location icon fills the field with the
 * device's country, found by GetLocation and the Geocoder. The bottom button gathers the checked
 * rows and adds the model's existing imposed countries after them. Permission and settings results
 * restart the location lookup by clicking the icon again.
 */
package com.velvaza.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.adapter.AddCountryAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.dialog.AddCountryListDialog;
import com.velvaza.dialog.Progress;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.model.policypackage.ManagePolicyModelMain;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.location.GetLocation;
import com.velvaza.utils.location.GetLocationInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCountryActivity extends MyAppcompatActivity implements View.OnClickListener {
    private EditText et_addcountry;
    private RecyclerView recyclerView;
    private RelativeLayout rel_bottom_btn;
    /**
     * Parsed from the intent extras; stays null, with no adapter and no bottom-button listener, if
     * the bundle or JSON is missing.
     */
    private ManagePolicyModelMain modelMain;
    private AddCountryAdapter adapter;
    /**
     * Reused on each bottom-button press: it is cleared, refilled, and the same instance is handed
     * to the dialog.
     */
    private ArrayList<CountryPolicyImposed> selectedCountryModels = new ArrayList<>();
    ImageView img_getcountry;
    /**
     * Empty until a geocode succeeds; while it is empty, the icon starts a fresh location lookup.
     */
    String countryName = "";
    Progress progress;


    ImageView img_right_tool;
    TextView tv_left_tool;


    /**
     * findViewByIds must run before bundleLogic, because adapterLogic uses recyclerView,
     * et_addcountry and rel_bottom_btn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_country);
        findViewByIds();
        bundleLogic();

        setUptoolbar();


        getCountry();


    }


    /**
     * If the inherited credentials list is null or empty, the left toolbar text shows no arrow and
     * ignores clicks; otherwise it shows the back drawable and goes back.
     */
    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);

        if (credentials == null || credentials.size() == 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {

            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets bundleLogic read the new extras. Each such call builds
        // a new adapter and adds another TextWatcher; since every watcher reads the adapter field,
        // all of them filter the newest adapter.
        setIntent(intent);
        bundleLogic();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_getcountry) {

            String country = getCountry();

            // A country already found is reused without another location request.
            if (country != null && !country.isEmpty()) {
                et_addcountry.setText("" + getCountry());
                if (adapter != null) {
                    adapter.getFilter().filter(getCountry() + "");
                }
            } else {
                if (progress == null) {
                    progress = new Progress(context);
                }
                progress.show();


                new GetLocation(context, new GetLocationInterface() {
                    @Override
                    public void locationResult(Location location) {
                        try {
                            Geocoder geocoder = new Geocoder(context);
                            // Asks for at most one address; a missing result or a null country
                            // name leaves countryName and the field unchanged.
                            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                            if (addressList != null && addressList.size() > 0 && addressList.get(0).getCountryName() != null) {
                                countryName = addressList.get(0).getCountryName();

                                if (et_addcountry != null) {
                                    et_addcountry.setText("" + getCountry());
                                    if (adapter != null) {
                                        adapter.getFilter().filter(getCountry() + "");
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (progress != null) {
                            progress.dismiss();
                        }
                    }
                });
            }


        } else if (id == R.id.rel_bottom_btn) {


            // The adapter exists only after a bundle was parsed; this listener is also set up only
            // then.
            if (adapter == null) {
                return;
            }


            ArrayList<CountryPolicyImposed> models = adapter.getCountryModels();

            selectedCountryModels.clear();
            for (int i = 0; i < models.size(); i++) {
                CountryPolicyImposed model = models.get(i);

                if (model.isChecked()) {
                    selectedCountryModels.add(model);
                }
            }


            // Example: if two rows are checked, those two form the list; if none are checked, the
            // user gets a toast and no dialog opens.
            if (selectedCountryModels.size() == 0) {
                MyApplication.getInstance().showToast(context, "Please select atleast one country");
                return;
            }


            List<CountryPolicyImposed> mainlist = modelMain.getData().getCountryPolicyImposed();


            // Each existing imposed entry is unchecked and its from/to values are reset from T1/T2
            // before it is added. Example: two checked rows plus three existing entries give the
            // dialog five items, checked rows first.
            for (int i = 0; i < mainlist.size(); i++) {
                CountryPolicyImposed model = mainlist.get(i);
                model.setChecked(false);
                model.setFrom(model.getT1());
                model.setTo(model.getT2());

            }

            selectedCountryModels.addAll(mainlist);

            openDialog(selectedCountryModels);


        }
    }


    private void openDialog(ArrayList<CountryPolicyImposed> datalist) {

        AddCountryListDialog dialog = new AddCountryListDialog(context, datalist);
        dialog.show();
        // After the dialog closes, the adapter reloads its data so the list shows any changes the
        // dialog made to the shared models.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                if (adapter != null) {
                    adapter.dataRefresh();
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void findViewByIds() {
        et_addcountry = findViewById(R.id.et_add_country);
        recyclerView = findViewById(R.id.recyclerview);
        rel_bottom_btn = findViewById(R.id.rel_bottom_btn);
        img_getcountry = findViewById(R.id.img_getcountry);
        // Only the location icon gets its listener here; the bottom button gets its listener in
        // adapterLogic.
        img_getcountry.setOnClickListener(this);


    }


    private void bundleLogic() {

        // Each early return leaves the previous modelMain and adapter in place.
        if (!getIntent().hasExtra("bundle")) {
            return;
        }


        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle == null) {
            return;
        }

        String objStr = bundle.getString(MyConstants.PROM_RESPONSE);

        if (objStr == null) {
            return;
        }

        modelMain = new Gson().fromJson(objStr, ManagePolicyModelMain.class);

        if (modelMain == null) {
            return;
        }


        adapterLogic();


    }

    private void adapterLogic() {


        adapter = new AddCountryAdapter(context, modelMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        et_addcountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                if (adapter != null) {


                    // Editable.toString never returns null, so an empty field is the only case
                    // that takes the else branch.
                    if (str != null && !str.isEmpty()) {
                        adapter.getFilter().filter(str);
                    } else {
                        adapter.getFilter().filter("");
                    }

                    adapter.notifyDataSetChanged();
                }

            }
        });


        rel_bottom_btn.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Returning from the location-settings screen closes the spinner; on RESULT_OK, clicking
        // the icon again retries the lookup.
        if (requestCode == GetLocation.REQUEST_SETTINGS) {

            if (progress != null) {
                progress.dismiss();
            }

            if (resultCode == RESULT_OK) {
                img_getcountry.performClick();
            }


        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GetLocation.REQUEST_PERMISSION) {
            onPermissionResult(requestCode, permissions, grantResults);

        }
    }

    private void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // One denied permission is enough to stop, dismiss the spinner and show a toast. An empty
        // grantResults array passes the loop and is handled as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            } else {

                if (progress != null) {
                    progress.dismiss();
                }

                MyApplication.getInstance().showToast(context, "You have denied the permission.Now You are not able to automatically detect country.");
                return;
            }
        }
        // all requested permissions were granted

        if (progress != null) {
            progress.dismiss();
        }
        // Clicking the icon again restarts the lookup now that permission is held.
        img_getcountry.performClick();
    }

    /**
     * Returns the last geocoded country name, or the empty string if no lookup has succeeded.
     */
    private String getCountry() {
        return countryName;
    }
}
