/*
 * Holds one entry of the ActivatedDevices list that Gson fills inside Data. Every field is kept as
 * the raw JSON string, with no parsing or validation. Data hands these objects unchanged into the
 * view lists built in getAllListElements.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivatedDevice {

    /**
     * SerializedName ties each field to its JSON key, so renaming a Java field does not change
     * parsing. A key missing from the JSON leaves its field null, and callers of the getters must
     * allow for that.
     */
    @SerializedName("activationTime")
    @Expose
    private String activationTime;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("ipType")
    @Expose
    private String ipType;
    @SerializedName("mobileType")
    @Expose
    private String mobileType;

    public String getActivationTime() {
        return activationTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public String getIpType() {
        return ipType;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }
}
