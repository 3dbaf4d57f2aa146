/*
 * Response holder in which Status, MobileNo and QrCode are bound to JSON keys with the same
 * capitalised names. Four further string fields (usname, pass, appID, serverpublicKey) carry no
 * Gson annotations and are set and read only through accessors. All values are stored as given,
 * with no checking of the status or the QR code contents.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessModel {

    @SerializedName("Status")
    @Expose
    private String Status;

    @SerializedName("MobileNo")
    @Expose
    private String MobileNo;

    @SerializedName("QrCode")
    @Expose
    private String QrCode;

    private String usname,pass,appID,serverpublicKey;

    public String getAppID() {
        return appID;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getPass() {
        return pass;
    }

    public String getQrCode() {
        return QrCode;
    }

    public String getServerpublicKey() {
        return serverpublicKey;
    }

    public String getStatus() {
        return Status;
    }

    public String getUsname() {
        return usname;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setQrCode(String qrCode) {
        QrCode = qrCode;
    }

    public void setServerpublicKey(String serverpublicKey) {
        this.serverpublicKey = serverpublicKey;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setUsname(String usname) {
        this.usname = usname;
    }
}
