/*
 * Plain mutable bean with no serialization annotations, holding one set of connection details (app
 * and push hosts and ports), account data, a seed, a public key and a counter. Ports are kept as
 * strings, while secureFlag and counter are primitive ints. By contrast, Credentials holds its
 * flag as both a String and an Integer and its counter as an Integer. Values are only stored and
 * returned, never checked or converted, so any format rules belong to the code that fills the
 * object.
 */
package com.velvaza.model;

public class CredentialOldModel {
    /**
     * Package-private, unlike every other field, so code in this package can reach it directly as
     * well as through getKeyId and setKeyId.
     */
    int keyId;
    private String appPort;
    /**
     * Primitive, so it reads 0 until set and can never be null.
     */
    private int secureFlag;
    private String pushIp;
    private String usrName;
    private String orgName;
    private String appName;
    private String pushPort;
    private String seed;
    private String deviceID;
    private String appIp;
    private String passWd;
    private String publicKey;
    /**
     * Primitive int with a default of 0; nothing here increments it, so it changes only through
     * setCounter.
     */
    private int counter;


    public String getAppIp() {
        return appIp;
    }

    public String getAppPort() {
        return appPort;
    }

    public int getCounter() {
        return counter;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getPassWd() {
        return passWd;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPushIp() {
        return pushIp;
    }

    public String getPushPort() {
        return pushPort;
    }

    public int getSecureFlag() {
        return secureFlag;
    }

    public String getSeed() {
        return seed;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setAppIp(String appIp) {
        this.appIp = appIp;
    }

    public void setAppPort(String appPort) {
        this.appPort = appPort;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPushIp(String pushIp) {
        this.pushIp = pushIp;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public void setSecureFlag(int secureFlag) {
        this.secureFlag = secureFlag;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }
}
