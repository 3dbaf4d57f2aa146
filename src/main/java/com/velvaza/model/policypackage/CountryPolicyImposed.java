/*
 * Models one row of the CountryPolicyImposed array in Data, read by Gson. JSON values are kept as
 * raw text, and ucmId is a nullable Integer. The row also carries fields that the app sets itself
 * through setters.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryPolicyImposed {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("t1")
    @Expose
    private String t1;
    @SerializedName("t2")
    @Expose
    private String t2;
    @SerializedName("ucmId")
    @Expose
    private Integer ucmId;
    /**
     * Unlike the fields above, from and to have no Expose annotation, so a Gson instance that
     * keeps only exposed fields skips them.
     */
    private String from;
    private String to;

    /**
     * Package-private flag, false on every new object and changed only through setChecked. It has
     * no JSON annotations either.
     */
    boolean isChecked=false;
    public String getCountry() {
        return country;
    }

    public String getFrom() {
        return from;
    }

    public String getT1() {
        return t1;
    }

    public String getT2() {
        return t2;
    }

    public String getTo() {
        return to;
    }

    public Integer getUcmId() {
        return ucmId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUcmId(Integer ucmId) {
        this.ucmId = ucmId;
    }
}
