/*
 * Gson-mapped reprovisioning record for one app and user, holding a day count, a date, a status
 * and a seed. The date and status are strings that are stored as received, never parsed or
 * checked. The key casing is not uniform: "reprovisioningDate" uses a lowercase p while
 * "reProvisioningStatus" uses an uppercase P. Gson needs exact matches, so each key must keep its
 * own spelling. The seed key here is lowercase "seed", whereas Credentials uses "Seed", so the two
 * payloads are not interchangeable.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProvisionModel {
    /**
     * Boxed Integer, so it is null when the key is missing, and unboxing it in that state throws a
     * NullPointerException.
     */
    @SerializedName("noOfDays")
    @Expose
    private Integer noOfDays;
    @SerializedName("reprovisioningDate")
    @Expose
    private String reprovisioningDate;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("appName")
    @Expose
    private String appName;
    @SerializedName("domainName")
    @Expose
    private String domainName;
    @SerializedName("seed")
    @Expose
    private String seed;
    @SerializedName("reProvisioningStatus")
    @Expose
    private String reProvisioningStatus;
    /**
     * The JSON key is "username", unlike the "usrName" key used in Credentials.
     */
    @SerializedName("username")
    @Expose
    private String username;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Integer getNoOfDays() {
        return noOfDays;
    }

    public String getReProvisioningStatus() {
        return reProvisioningStatus;
    }

    public void setReProvisioningStatus(String reProvisioningStatus) {
        this.reProvisioningStatus = reProvisioningStatus;
    }

    public String getReprovisioningDate() {
        return reprovisioningDate;
    }

    public String getSeed() {
        return seed;
    }

    public String getUsername() {
        return username;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setNoOfDays(Integer noOfDays) {
        this.noOfDays = noOfDays;
    }

    public void setReprovisioningDate(String reprovisioningDate) {
        this.reprovisioningDate = reprovisioningDate;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
