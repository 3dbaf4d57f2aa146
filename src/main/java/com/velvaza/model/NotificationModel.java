/*
 * Gson-mapped notification payload in which every field, including the counter, date and time, is
 * a String that is passed through without parsing. JSON key casing is mixed. Some keys start in
 * lower case ("appId", "counter", "city", "country", "extraSecurity", "myloc"). The rest are
 * capitalised ("AppName", "Date", "IP", "Key", "Organization", "PushQuery", "Time", "User"). Gson
 * matches these names exactly, so a key with different casing leaves its field null. The IP field
 * has two getter and two setter spellings that share one field.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("appId")
             @Expose
            private String appId;

    @SerializedName("AppName")
    @Expose
        private String AppName;

  /**
   * Kept as a String, so callers that need a number must parse it and handle null or non-numeric
   * text themselves.
   */
  @SerializedName("counter")
      @Expose
private String counter;

  @SerializedName("city")
    @Expose
       private String city;

      @SerializedName("country")
@Expose
    private String country;

      /**
       * Date and Time arrive as separate strings, and nothing here combines or validates them.
       */
      @SerializedName("Date")
        @Expose
         private String Date;

         @SerializedName("extraSecurity")
        @Expose
        private String extraSecurity;

          /**
           * Read by both getIP and getiP and written by both setIP and setiP, so the last setter
           * called wins for both getter spellings.
           */
          @SerializedName("IP")
         @Expose
                private String IP;

          @SerializedName("Key")
       @Expose
       private String Key;

  @SerializedName("myloc")
  @Expose
private String myloc;
         @SerializedName("Organization")
        @Expose
          private String Organization;

        @SerializedName("PushQuery")
        @Expose
            private String PushQuery;

            @SerializedName("Time")
          @Expose
          private String Time;

        @SerializedName("User")
        @Expose
        private String User;



    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return AppName;
    }

    public String getCity() {
        return city;
    }

    public String getCounter() {
        return counter;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return Date;
    }

    public String getExtraSecurity() {
        return extraSecurity;
    }

    public String getIP() {
        return IP;
    }

    public String getKey() {
        return Key;
    }

    public String getMyloc() {
        return myloc;
    }

    public String getOrganization() {
        return Organization;
    }

    public String getPushQuery() {
        return PushQuery;
    }

    public String getTime() {
        return Time;
    }

    public String getUser() {
        return User;
    }

    /**
     * Same result as getIP; the two spellings differ only in the case of the i.
     */
    public String getiP() {
        return IP;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The parameter differs from the capitalised field only in case, so the bare assignment
     * targets the field without needing this. The setters for Date, Key, Organization, PushQuery,
     * Time and User below rely on the same pattern.
     */
    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setExtraSecurity(String extraSecurity) {
        this.extraSecurity = extraSecurity;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setMyloc(String myloc) {
        this.myloc = myloc;
    }

    public void setOrganization(String organization) {
        Organization = organization;
    }

    public void setPushQuery(String pushQuery) {
        PushQuery = pushQuery;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setUser(String user) {
        User = user;
    }

    /**
     * Writes the same field as setIP.
     */
    public void setiP(String IP) {
        this.IP = IP;
    }
}
