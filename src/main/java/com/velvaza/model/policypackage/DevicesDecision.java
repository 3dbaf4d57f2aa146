/*
 * Models one entry of the DevicesDecision list in Data, read by Gson. decision, status and
 * expiryTime stay raw strings, with no parsing of the time and no check of the allowed values.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicesDecision {

    /**
     * Each JSON key matches its field name. A key absent from the payload leaves that field null,
     * so callers of the getters must handle null.
     */
    @SerializedName("decision")
    @Expose
    private String decision;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("expiryTime")
    @Expose
    private String expiryTime;
    @SerializedName("status")
    @Expose
    private String status;


    public String getDecision() {
        return decision;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getIp() {
        return ip;
    }

    public String getStatus() {
        return status;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
