/*
 * Gson-mapped credential record whose fields are bound to JSON keys through @SerializedName and
 * @Expose. Most members are plain accessors, with three exceptions. getPopFlag supplies a default
 * that depends on MyConstants.isGeneric when no value is present. The secure flag has two backing
 * fields and setters overloaded by argument type. Every numeric field is a boxed type, so a key
 * missing from the JSON leaves it null rather than zero.
 */
package com.velvaza.model;

import com.velvaza.utils.MyConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credentials{

    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("appPort")
    @Expose
    private String appPort;
    /**
     * Holds the "userxml" value as a raw string; nothing here parses it.
     */
    @SerializedName("userxml")
    @Expose
    private String userxml;
    @SerializedName("passWd")
    @Expose
    private String passWd;
    @SerializedName("appIp")
    @Expose
    private String appIp;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("publicKey")
    @Expose
    private String publicKey;
    @SerializedName("pi")
    @Expose
    private String pi;
    @SerializedName("li")
    @Expose
    private String li;
    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;
    @SerializedName("device")
    @Expose
    private String device;
    /**
     * Boxed Integer, so it is null when absent, and unboxing it to int in that state throws a
     * NullPointerException.
     */
    @SerializedName("counter")
    @Expose
    private Integer counter;
    @SerializedName("organisation")
    @Expose
    private String organisation;
    @SerializedName("domainName")
    @Expose
    private String domainName;
    @SerializedName("pushIp")
    @Expose
    private String pushIp;
    @SerializedName("pushPort")
    @Expose
    private String pushPort;
    @SerializedName("c")
    @Expose
    private String c;
    @SerializedName("usrName")
    @Expose
    private String usrName;
    @SerializedName("application")
    @Expose
    private String application;
    @SerializedName("licenseKey")
    @Expose
    private String licenseKey;
    /**
     * Filled only by setSecureFlag(String) and by the "secureFlag" JSON key; neither getSecureFlag
     * nor getSecureFlagint reads this field.
     */
    @SerializedName("secureFlag")
    @Expose
    private String secureFlag;
    /**
     * Backing field for both getSecureFlag and getSecureFlagint, written by setSecureFlagint,
     * setSecureFlag(Integer) and the "secureFlagint" key.
     */
    @SerializedName("secureFlagint")
    @Expose
    private Integer secureFlagint;
    @SerializedName("autoid")
    @Expose
    private Integer autoid;
    /**
     * The JSON key is "Seed" with a capital S, and Gson matches names exactly, so a payload using
     * "seed" leaves this field null.
     */
    @SerializedName("Seed")
    @Expose
    private String seed;
    /**
     * Boxed Long that stays null when the key is missing; callers that treat it as a numeric
     * offset must check for null before unboxing.
     */
    @SerializedName("ntpoffset")
    @Expose
    private Long ntpoffset;
    @SerializedName("popFlag")
    @Expose
    private String popFlag;

    /**
     * No args constructor for use in serialization
     *
     */
    public Credentials() {
    }

    /**
     * Returns the stored value whenever one is set, including an empty string. It falls back only
     * when the value is null: with MyConstants.isGeneric true the result is "0", otherwise "1".
     * The flag is read on every call, so changing it later changes the default that is returned.
     */
    public String getPopFlag() {
        if (popFlag == null) {
            if(MyConstants.isGeneric)
                return "0";
            else
                return "1";
        }
        else
            return popFlag;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getAppPort() {
        return appPort;
    }

    public void setAppPort(String appPort) {
        this.appPort = appPort;
    }

    public String getUserxml() {
        return userxml;
    }

    public void setUserxml(String userxml) {
        this.userxml = userxml;
    }

    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public String getAppIp() {
        return appIp;
    }

    public void setAppIp(String appIp) {
        this.appIp = appIp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getLi() {
        return li;
    }

    public void setLi(String li) {
        this.li = li;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getPushIp() {
        return pushIp;
    }

    public void setPushIp(String pushIp) {
        this.pushIp = pushIp;
    }

    public String getPushPort() {
        return pushPort;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
            this.usrName = usrName;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * One of two overloads chosen by argument type; because both accept null, a bare
     * setSecureFlag(null) call is ambiguous and does not compile, so a null argument must be cast
     * to String or Integer.
     */
    public void setSecureFlag(String secureFlag) {
        this.secureFlag = secureFlag;
    }

    /**
     * Returns the Integer field, so it always gives the same value as getSecureFlagint, and null
     * if no integer flag was set.
     */
    public Integer getSecureFlag() {
        return secureFlagint;
    }
    public Integer getSecureFlagint() {
        return secureFlagint;
    }

    public void setSecureFlagint(Integer secureFlagint) {
        this.secureFlagint = secureFlagint;
    }

    /**
     * Writes the same field as setSecureFlagint, so the two setters can be used interchangeably.
     */
    public void setSecureFlag(Integer secureFlagint) {
        this.secureFlagint = secureFlagint;
    }

    public Integer getAutoid() {
        return autoid;
    }

    public void setAutoid(Integer autoid) {
        this.autoid = autoid;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }


    public Long getNtpoffset() {
        return ntpoffset;
    }

    public void setNtpoffset(Long ntpoffset) {
        this.ntpoffset = ntpoffset;
    }


    public void setPopFlag(String popFlag) {
        this.popFlag = popFlag;
    }
}
