/*
 * Models one entry of the WifiDevices list in Data, read by Gson: a network's ssid and bssid plus
 * an activation time kept as raw text.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiDevice {

    /**
     * Fields absent from the JSON stay null, and nothing here checks the bssid format.
     */
    @SerializedName("activationTime")
    @Expose
    private String activationTime;
    @SerializedName("bssid")
    @Expose
    private String bssid;
    @SerializedName("ssid")
    @Expose
    private String ssid;


    public String getActivationTime() {
        return activationTime;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
