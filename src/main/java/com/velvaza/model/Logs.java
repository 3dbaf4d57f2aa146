/*
 * Plain mutable bean for one log entry: the user, app, organisation, location, query, result and
 * several time strings. Values are only stored and returned. Setting one time field (timeStamp,
 * orgnlTime or formatedDT) does not derive or update the others, so callers must keep them
 * consistent themselves. Defaults differ by field. id and usrResult start at 0, and rankey and
 * appId start as empty strings. Every other String field starts as null, so callers must handle
 * both empty and null depending on which getter they use.
 */
package com.velvaza.model;

public class Logs {
    /**
     * Starts at 0 and is never assigned automatically; only setId changes it.
     */
    private int id =0;
    private String ipAdd;
    private String usrName;
    private String appName;
    private String usrLoc;
    private String usrQuery;
    private String timeStamp;
    private String orgnlTime;
    /**
     * Package-private, unlike most fields, and initialised to an empty string, so getRankey
     * returns "" rather than null until set.
     */
    String rankey="";
    private String formatedDT;
    private String orgName;
    /**
     * Package-private and defaulting to an empty string; setAppId(null) still stores null.
     */
    String appId="";
    /**
     * Primitive int, so an entry that has not been given a result reads 0.
     */
    private int usrResult;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getFormatedDT() {
        return formatedDT;
    }

    public int getId() {
        return id;
    }

    public String getIpAdd() {
        return ipAdd;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgnlTime() {
        return orgnlTime;
    }

    public String getRankey() {
        return rankey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUsrLoc() {
        return usrLoc;
    }

    public String getUsrName() {
        return usrName;
    }

    public String getUsrQuery() {
        return usrQuery;
    }

    public int getUsrResult() {
        return usrResult;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFormatedDT(String formatedDT) {
        this.formatedDT = formatedDT;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpAdd(String ipAdd) {
        this.ipAdd = ipAdd;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgnlTime(String orgnlTime) {
        this.orgnlTime = orgnlTime;
    }

    public void setRankey(String rankey) {
        this.rankey = rankey;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUsrLoc(String usrLoc) {
        this.usrLoc = usrLoc;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public void setUsrQuery(String usrQuery) {
        this.usrQuery = usrQuery;
    }

    public void setUsrResult(int usrResult) {
        this.usrResult = usrResult;
    }
}
