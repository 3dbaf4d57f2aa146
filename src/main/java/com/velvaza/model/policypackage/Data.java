/*
 * Acts as the root of a policy response parsed by Gson and holds five lists. Each list stays null
 * when its key is absent from the JSON. getAllListElements packs four of these lists, with fixed
 * headings and an add-country entry, into one GenericListObject keyed by MyConstants values, so
 * each section can be looked up by key. Setters store and getters return the same list references,
 * so changes made through a getter show up in this object.
 */
package com.velvaza.model.policypackage;

import com.velvaza.utils.MyConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Field names start with a capital letter to match the JSON keys. The explicit null
     * initialisers mean a key missing from the response makes the getter return null, not an empty
     * list.
     */
    @SerializedName("AllCountryList")
    @Expose
    private List<String> AllCountryList = null;
    /**
     * Declared as ArrayList rather than List, so the getter and setter are tied to that concrete
     * type.
     */
    @SerializedName("CountryPolicyImposed")
    @Expose
    private ArrayList<CountryPolicyImposed> CountryPolicyImposed = null;
    @SerializedName("ActivatedDevices")
    @Expose
    private List<ActivatedDevice> ActivatedDevices = null;
    @SerializedName("WifiDevices")
    @Expose
    private List<WifiDevice> WifiDevices = null;
    @SerializedName("DevicesDecision")
    @Expose
    private List<DevicesDecision> DevicesDecision = null;

    public List<ActivatedDevice> getActivatedDevices() {
        return ActivatedDevices;
    }

    public List<String> getAllCountryList() {
        return AllCountryList;
    }

    public ArrayList<CountryPolicyImposed> getCountryPolicyImposed() {
        return CountryPolicyImposed;
    }

    public List<DevicesDecision> getDevicesDecision() {
        return DevicesDecision;
    }

    public List<WifiDevice> getWifiDevices() {
        return WifiDevices;
    }

    public void setActivatedDevices(List<ActivatedDevice> activatedDevices) {
        ActivatedDevices = activatedDevices;
    }

    public void setAllCountryList(List<String> allCountryList) {
        AllCountryList = allCountryList;
    }

    public void setCountryPolicyImposed(ArrayList<CountryPolicyImposed> countryPolicyImposed) {
        CountryPolicyImposed = countryPolicyImposed;
    }

    public void setDevicesDecision(List<DevicesDecision> devicesDecision) {
        DevicesDecision = devicesDecision;
    }

    public void setWifiDevices(List<WifiDevice> wifiDevices) {
        WifiDevices = wifiDevices;
    }

    /**
     * Builds the section map in a fixed order: four HeadingModel entries, each with false as its
     * second argument, one AddCountryModel button, then the four device and policy lists. The
     * lists are inserted as they stand, with no null check, so a section can be null when the
     * response lacked it. AllCountryList is not inserted.
     */
    public GenericListObject getAllListElements(){

        GenericListObject allOtherViewModels = new GenericListObject();
        ArrayList<HeadingModel> headingModels = new ArrayList<>();
        headingModels.add(new HeadingModel(MyConstants.COUNTRYPOLICY_STR,false));
        headingModels.add(new HeadingModel(MyConstants.ACTIVATEDDEVICE_STR,false));
        headingModels.add(new HeadingModel(MyConstants.WIFIDEVICE_STR,false));
        headingModels.add(new HeadingModel(MyConstants.DEVICEDECESION_STR,false));
        allOtherViewModels.insert(MyConstants.HEADINGS,headingModels);

        ArrayList<AddCountryModel>buttonAddCountry=new ArrayList<>();
        buttonAddCountry.add(new AddCountryModel("List of Allowed Country"));
        allOtherViewModels.insert(MyConstants.ADDCOUNTRYPOLICY,buttonAddCountry);

        allOtherViewModels.insert(MyConstants.COUNTRYPOLICY,CountryPolicyImposed);
        allOtherViewModels.insert(MyConstants.ACTIVATEDDEVICE,ActivatedDevices);
        allOtherViewModels.insert(MyConstants.WIFIDEVICE,WifiDevices);
        allOtherViewModels.insert(MyConstants.DEVICEDECESION,DevicesDecision);

        return allOtherViewModels;

    }
}
