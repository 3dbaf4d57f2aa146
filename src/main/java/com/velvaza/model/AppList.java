/*
 * Gson-mapped pair of a numeric app id and a domain app name, the element type held in the appList
 * of AppIdModel.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppList {
    @SerializedName("appId")
    @Expose
    private Integer appId;
    @SerializedName("domainAppName")
    @Expose
    private String domainAppName;

    /**
     * The only constructor takes the name before the id, the reverse of the field order, so
     * arguments must not be passed in field order.
     */
    public AppList(String domainAppName, Integer appId) {
        this.domainAppName= domainAppName;
        this.appId = appId;
    }

    public Integer getAppId() {
        return appId;
    }

    public String getDomainAppName() {
        return domainAppName;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDomainAppName(String domainAppName) {
        this.domainAppName = domainAppName;
    }
}
