/*
 * Gson-mapped holder for the "appList" array of AppList entries and the "nic_app" string; both are
 * marked @Expose and are read or replaced only through plain accessors.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppIdModel {
    @SerializedName("appList")
    @Expose
    private ArrayList<AppList> appList = null;
    @SerializedName("nic_app")
    @Expose
    private String nic_app;




    public ArrayList<AppList> getAppList() {
        return appList;
    }

    public String getNic_app() {
        return nic_app;
    }

    public void setAppList(ArrayList<AppList> appList) {
        this.appList = appList;
    }

    public void setNic_app(String nic_app) {
        this.nic_app = nic_app;
    }
}
