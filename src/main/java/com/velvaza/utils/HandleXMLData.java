/*
 * Activates an authenticator token from scanned text: the background step parses either an otpauth
 * URI or an XML document of data elements into fields. It copies them into a Credentials object,
 * stores that on AuthPushUtil and returns it as JSON. On the UI thread, onPostExecute checks the
 * network, the key pair and the push registration ID, then either updates a matching stored
 * credential or starts adding a new one. Adding goes through ClockSyncTask or straight to
 * callServer. callServer stores a local token via mobileTokenLogic or posts an activation request
 * whose reply finalWork turns into a stored credential. The progress dialog shown by the
 * constructor spans all of these steps and is dismissed by the branches that end the flow.
 */
package com.velvaza.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.database.RemoteDao;
import com.velvaza.googleauthenticator.AccountDb;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Takes the scanned text as its single String parameter and returns either the credential JSON or
 * the exception_response string, which onPostExecute compares against to decide whether parsing
 * failed.
 */
public class HandleXMLData extends AsyncTask<String, Void, String> {
    String name;
    String domainName;
    String appName;
    String orgName;
    String li;
    /**
     * Filled from the XML data element or from the otpauth issuer. licenseKey, ipAddress and
     * portText1 feed the validation and URL building in callServer, and secureFlag is the raw text
     * behind secureType.
     */
    String licenseKey, ipAddress, portText1, secureFlag = null;
    /**
     * Counter text copied into the credential's C field and later parsed with Integer.valueOf; the
     * otpauth path always sets it to 30.
     */
    String counter;
    String pi;
    /**
     * Stays -1 until a numeric secure flag is parsed. callServer builds an http link for 0 and an
     * https link for 1, and the request task posts over HTTPS only for 1.
     */
    int secureType = -1;
    /**
     * Shown in the constructor and dismissed by the branches that end the flow, so it stays up
     * across both background tasks and the network request.
     */
    com.velvaza.dialog.Progress progressDialog;
    KeyGeneration kg;
    public AuthPushUtil authPushUtil;
    MyApplication myApplication;
    iPcallBack iPcallBack;
    /**
     * Filled by KeyGeneration.Keygen in doInBackground. Index 0 is stored as each credential's
     * public key and index 1 is sent as privateKey in the activation request; a first entry of
     * ERROR GENERATING marks a failed generation.
     */
    String[] keys = null;
    /**
     * seed stays null when parseSecret rejects or ignores an otpauth URI, and doInBackground turns
     * that into an invalid-QR failure.
     */
    String response = "", seed;
    String appId = "", popFlag = "";
    Context context;
    String otp;
    boolean isUpdate;
    private static final String OTP_SCHEME = "otpauth";
    private static final String TOTP = "totp";
    private static final String HOTP = "hotp";
    private static final String SECRET_PARAM = "secret";
    private static final String ISSUER = "issuer";
    private static final String COUNTER_PARAM = "counter";
    AccountDb mAccountDb;
    /**
     * Empty unless the five-argument constructor is used. Only a non-empty value together with
     * MyConstants.activation_encrypt switches the request to the encrypted challenge and payload
     * form and makes the reply get decrypted.
     */
    String serverKey = "";

    /**
     * Must be called on the UI thread because it shows the progress dialog immediately. It also
     * saves the push token first; the registration ID read back later by getRegisterID must be
     * non-empty for activation to continue.
     */
    public HandleXMLData(Context context, iPcallBack iPcallBack, String otp, boolean isUpdate) {
        this.context = context;
        this.iPcallBack = iPcallBack;
        this.otp = otp;
        authPushUtil = AuthPushUtil.getInstance();
        myApplication = MyApplication.getInstance();
        this.isUpdate = isUpdate;
        Utils.VelvaZaLogFile("fcm token save called from HandleXMLData");
        authPushUtil.saveFCMTOKEN(context);
        progressDialog = new com.velvaza.dialog.Progress(context);
        progressDialog.show();
    }

    /**
     * Same setup as the four-argument constructor, plus the server key used to encrypt the
     * activation request and decrypt its reply.
     */
    public HandleXMLData(Context context, iPcallBack iPcallBack, String otp, boolean isUpdate, String serverKey) {
        this.context = context;
        this.iPcallBack = iPcallBack;
        this.otp = otp;
        authPushUtil = AuthPushUtil.getInstance();
        myApplication = MyApplication.getInstance();
        this.isUpdate = isUpdate;
        this.serverKey = serverKey;
        Utils.VelvaZaLogFile("fcm token save called from HandleXMLData2");
        authPushUtil.saveFCMTOKEN(context);
        progressDialog = new com.velvaza.dialog.Progress(context);
        progressDialog.show();

    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs before any parsing, so onPostExecute can check the keys even when parsing throws.
     */
    private void initializeKeyGenerator() {
        kg = new KeyGeneration();
        keys = kg.Keygen();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            initializeKeyGenerator();
            new RemoteDao().getGoogleDate(context);
            if (params[0].startsWith(context.getResources().getString(R.string.otpauth))) {
                Uri uri = Uri.parse(params[0]);
                parseSecret(uri, false);
                // parseSecret returns silently on every rejected or unchanged URI, so a null seed
                // is the only sign of failure here. For example, a URI whose secret, counter and
                // type equal what AccountDb already holds for that user leaves seed null, and the
                // scan is reported as an invalid QR code.
                if (seed == null)
                    throw new IllegalArgumentException(context.getString(R.string.invalid_qrcode));
            } else {
                NodeList nl = authPushUtil.getDomElement(params[0]).getElementsByTagName("data");
                // Resource array of tag names read by index; each index below feeds one field, and
                // indices 3 and 4 are not read.
                String[] xmlData = context.getResources().getStringArray(R.array.xmlData);
                // looping through all data nodes
                for (int i = 0; i < nl.getLength(); i++) {
                    // Every data element overwrites the same fields, so when there are several
                    // elements the values of the last one are what gets saved.
                    Element e = (Element) nl.item(i);
                    licenseKey = authPushUtil.getValue(e, xmlData[0]);
                    ipAddress = authPushUtil.getValue(e, xmlData[1]);
                    portText1 = authPushUtil.getValue(e, xmlData[2]);
                    secureFlag = authPushUtil.getValue(e, xmlData[5]);
                    if (secureFlag != null) {
                        try {
                            if (secureFlag instanceof String) {
                                // A missing flag leaves secureType at -1, and a non-numeric one is
                                // swallowed by the catch with the same result.
                                secureType = Integer.valueOf(secureFlag);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    DatabaseHandler.getInstance(context);
                    String emailId = null;
                    try {
                        emailId = authPushUtil.getValue(e, "Email");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // An Email tag takes priority and is split at its last dot: user.app1 gives
                    // name user and appName app1, with an empty organisation. Text without a dot
                    // leaves name, appName and orgName unchanged.
                    if (emailId != null
                            && !emailId.isEmpty()) {
                        int a = emailId.lastIndexOf(".");
                        if (a != -1) {
                            name = emailId.substring(0, a);
                            appName = emailId.substring(a + 1, emailId
                                    .length());
                            orgName = "";
                        }
                    } else {
                        // Without an Email tag, the name tag is cut at its last underscore, so
                        // user_7 becomes user. Application and organisation then come from their
                        // own tags.
                        name = authPushUtil.getValue(e, xmlData[6]);
                        if (!name.isEmpty()) {
                            int postion = name.lastIndexOf("_");
                            name = name.substring(0, postion);
                        }
                        appName = authPushUtil.getValue(e, xmlData[7]);
                        orgName = authPushUtil.getValue(e, xmlData[8]);
                    }
                    seed = authPushUtil.getValue(e, xmlData[9]);
                    counter = authPushUtil.getValue(e, xmlData[10]);
                    li = authPushUtil.getValue(e, xmlData[11]);
                    appId = authPushUtil.getValue(e, xmlData[12]);
                    pi = authPushUtil.getValue(e, xmlData[13]);
                    domainName = authPushUtil.getValue(e, xmlData[14]);
                    popFlag = authPushUtil.getValue(e, xmlData[15]);
                }
            }

            Credentials credentials = new Credentials();
            updateCredField(credentials);
            // Stored before serialising so that onPostExecute, callServer, mobileTokenLogic and
            // finalWork can all read it back through getXmlDataModel.
            authPushUtil.savexmlDataModel(credentials);
            Gson gson = new Gson();
            response = gson.toJson(credentials, Credentials.class);
        } catch (Exception e) {
            // The message is logged and replaced by the exception_response string, which
            // onPostExecute matches in order to show the invalid-QR toast.
            ErrorLogger.logInfo("tag", "background", e.getMessage());
            response = context.getString(R.string.exception_response);
        }
        return response;
    }

    /**
     * Copies every parsed field into the given Credentials, writing empty strings for nulls. It is
     * used both on the new model and, in the update path, on the stored credential, whose fields
     * it overwrites with the scanned values.
     */
    private void updateCredField(Credentials credentials) {
        credentials.setLicenseKey(licenseKey == null ? "" : licenseKey);
        credentials.setIpAddress(ipAddress == null ? "" : ipAddress);
        credentials.setPort(portText1 == null ? "" : portText1);
        credentials.setSecureFlag(secureFlag == null ? "" : secureFlag);
        credentials.setUserxml(name == null ? "" : name);
        credentials.setApplication(appName == null ? "" : appName);
        credentials.setOrganisation(orgName == null ? "" : orgName);
        credentials.setSeed(seed == null ? "" : seed);
        credentials.setC(counter == null ? "" : counter);
        credentials.setLi(li == null ? "" : li);
        credentials.setAppId(appId == null ? "" : appId);
        credentials.setPi(pi == null ? "" : pi);
        if (domainName != null)
            credentials.setDomainName(domainName);
        else
            credentials.setDomainName("");
        // A present pop flag is kept only when MyConstants.isGeneric is true; otherwise, and
        // whenever the flag is absent, it is forced to 1.
        if (popFlag != null) {
            credentials.setPopFlag(popFlag);
            if (!MyConstants.isGeneric) {
                credentials.setPopFlag("1");
            }
        } else
            credentials.setPopFlag("1");
    }


    @Override
    protected void onPostExecute(String result) {
        if (IPlogic.isNetworkAvailable(context)) {
            Utils.VelvaZaLogFile("response from handleXmlData onPost");
            // On a key failure it generates the keys again for a later attempt but still ends this
            // run.
            if (keys == null || keys[0].equalsIgnoreCase("ERROR GENERATING")) {
                keys = kg.Keygen();
                Toast.makeText(context, "Error generating keys",
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {
                String regId = AuthPushUtil.getInstance().getRegisterID(context);
                // An empty registration ID stops the flow here, because the activation request
                // sends this ID as device_token.
                if (regId.isEmpty()) {
                    Utils.VelvaZaLogFile(AuthPushUtil.getInstance().getRegisterID(context));
                    Toast.makeText(
                            context,
                            "Error getting Reg ID ie "
                                    + authPushUtil.getRegisterID(context),
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                if (result
                        .equalsIgnoreCase(context
                                .getString(R.string.exception_response))) {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.invalid_qrcode,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The update path changes an existing credential in place and never contacts
                    // the activation server.
                    if (isUpdate) {
                        //update
                        Credentials xmlDataModel1 = (authPushUtil
                                .getXmlDataModel());
                        DatabaseHandler db = DatabaseHandler.getInstance(context);
                        Credentials credentials1 = MyApplication.getInstance()
                                .getCurrentCredentials(context);
                        // The scanned data must belong to the current credential: user name, app
                        // ID and license key must all match, ignoring case.
                        if (credentials1.getUsrName().equalsIgnoreCase(
                                xmlDataModel1.getUserxml())
                                && credentials1.getAppId().equalsIgnoreCase(
                                xmlDataModel1.getAppId())
                                && credentials1.getLicenseKey().equalsIgnoreCase(
                                xmlDataModel1.getLicenseKey())) {
                            // Seed, domain and application are set first. updateCredField then
                            // overwrites all parsed fields with the scanned values, and the
                            // connection settings and counter are taken from the stored model
                            // after that.
                            credentials1.setSeed(xmlDataModel1.getSeed());
                            credentials1.setDomainName(xmlDataModel1.getDomainName());
                            credentials1.setApplication(xmlDataModel1.getApplication());
                            updateCredField(credentials1);
                            credentials1.setAppIp(ipAddress == null ? "" : ipAddress);
                            credentials1.setUsrName(name == null ? "" : name);
                            // The app IP and port come from the stored model, which holds the same
                            // scanned values after the null-to-empty conversion; this replaces the
                            // IP set just before.
                            credentials1.setAppIp(authPushUtil.getXmlDataModel().getIpAddress());
                            credentials1.setAppPort(authPushUtil.getXmlDataModel().getPort());
                            credentials1.setPushIp("");
                            credentials1.setPushPort("");
                            credentials1.setSecureFlag(secureType);
                            credentials1.setSeed(authPushUtil.getXmlDataModel().getSeed());
                            // The counter text becomes an integer, and an empty string means 0.
                            if (!authPushUtil.getXmlDataModel().getC().isEmpty())
                                credentials1
                                        .setCounter(
                                                Integer.valueOf(
                                                        authPushUtil.getXmlDataModel().getC()));
                            else
                                credentials1.setCounter(0);
                            // upDateCred writes the credential by its autoid; on success the
                            // associated-user list is refreshed.
                            if (db.upDateCred(credentials1,
                                    credentials1.getAutoid())) {
                                Toast.makeText(
                                        context,
                                        "Security parameters updated successfully!",
                                        Toast.LENGTH_SHORT).show();
                                MyApplication.getInstance().getAssociatedUsers(
                                        context, null);
                            } else {
                                Toast.makeText(context, "Update Failed",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Invalid Credentials",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // The callback fires with the update string whatever the outcome of the
                        // match and the write above.
                        iPcallBack.myIpCallBack(context.getResources().getString(R.string.updationsecurityparameters));
                    } else {
                        //add new Credential
                        Credentials credentials = authPushUtil.getXmlDataModel();
                        // When the license key and domain name are equal and non-empty, as on the
                        // otpauth path where both hold the issuer, the server-time step is skipped
                        // and callServer goes to the local token branch. Otherwise ClockSyncTask
                        // runs first.
                        if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty() &&
                                credentials.getDomainName() != null && !credentials.getDomainName().isEmpty() && credentials.getLicenseKey().equalsIgnoreCase(credentials.getDomainName())) {
                            callServer(counter);
                        } else {
                            new ClockSyncTask().execute();

                        }
                    }
                }
            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(context,
                    context.getString(R.string.nointernet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the server's time in the background. On the UI thread it stores the difference from
     * the local clock and then continues to callServer; a failure ends the flow with a time-server
     * toast.
     */
    private class ClockSyncTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response;
            try {
                // Any thrown exception is turned into the exception_response string, which
                // onPostExecute filters out.
                response = RemoteDao.getInstance().getdatafromHttp(context, "http://time.example/ntp/ServerTime");
            } catch (Exception e) {
                response = context.getString(R.string.exception_response);
            }
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            try {

                // The body counts as a time only if it contains none of the exception, Bad Request
                // or failed-to-connect markers; it is then parsed as milliseconds.
                if (!response.contains(context.getString(R.string.exception_response)) &&
                        !response.contains("Bad Request") &&
                        !response.contains(context.getString(R.string.failedtoconnect))) {
                    // Offset in seconds, local minus server. A local time of 1700000100000 ms and
                    // a body of 1700000000000 give 1700000100 - 1700000000 = 100, so a positive
                    // value means the device clock is ahead.
                    long offset = System.currentTimeMillis() / 1000 - Long.parseLong(response) / 1000;
                    AuthPushUtil.setNTPOffset(context, offset);
                    callServer(response);
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // A body that passes the marker checks but is not a number throws in parseLong and
                // lands here, ending the flow the same way.
                if (progressDialog != null)
                    progressDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Second stage of adding a credential, run on the UI thread with the model stored by
     * doInBackground. An equal non-empty license key and domain name, or an empty license key,
     * stores a local token through mobileTokenLogic. Otherwise the stored credentials are checked
     * for duplicates, the address, port and license are validated, and a request is posted whose
     * reply goes to finalWork.
     */
    private void callServer(String response) {
        try {
            String sessionKey = "";
            // One-element array so that the anonymous task below can write the reply into a
            // variable captured from this method.
            final String[] response1 = {""};
            DatabaseHandler db = DatabaseHandler.getInstance(context);
            Credentials credentials = authPushUtil.getXmlDataModel();
            ArrayList<Credentials> tokenDetails;
            if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty() &&
                    credentials.getDomainName() != null && !credentials.getDomainName().isEmpty() && credentials.getLicenseKey().equalsIgnoreCase(credentials.getDomainName())) {
                mobileTokenLogic(credentials);
            } else {
                if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty()) {
                    // Checking with DomainName and UserName and AppId
                    // Duplication
                    // and LicKey and li Duplication.
                    tokenDetails = db.getAllCred();
                    // The scan stops at the first stored credential that matches, so at most one
                    // of these two flags is set. The first means the same domain, user and app ID;
                    // the second means the same li and license key, with pos recording that
                    // match's index for the alert.
                    boolean isDomainNameNUserNameNAppIdFound = false;
                    boolean isDomainNameNUserNameNAppIdFoundVar = false;
                    int pos = -1;
                    if (tokenDetails != null) {
                        isDomainNameNUserNameNAppIdFound = false;
                        isDomainNameNUserNameNAppIdFoundVar = false;
                        pos = -1;
                        for (int i = 0; i < tokenDetails.size(); i++) {
                            Credentials credentialsTemp = tokenDetails
                                    .get(i);
                            if (credentialsTemp
                                    .getDomainName()
                                    .equalsIgnoreCase(credentials.getDomainName())
                                    && credentialsTemp
                                    .getUserxml()
                                    .equalsIgnoreCase(credentials.getUserxml())
                                    && credentialsTemp
                                    .getAppId()
                                    .equalsIgnoreCase(credentials.getAppId())) {
                                isDomainNameNUserNameNAppIdFound = true;
                                break;
                            } else {
                                if (credentialsTemp
                                        .getLi()
                                        .equalsIgnoreCase(credentials.getLi())
                                        && credentialsTemp
                                        .getLicenseKey()
                                        .equalsIgnoreCase(
                                                credentials.getLicenseKey())) {
                                    isDomainNameNUserNameNAppIdFoundVar = true;
                                    pos = i;
                                    break;
                                }
                            }
                        }
                    }
                    // A duplicate only shows its message here. The validation below still runs,
                    // but the request is built only when neither flag is set.
                    if (isDomainNameNUserNameNAppIdFound) {
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.qrcode_not_authorised,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (isDomainNameNUserNameNAppIdFoundVar) {
                        progressDialog.dismiss();
                        if (pos != -1) {
                            Credentials credentials1 = tokenDetails.get(pos);
                            // The alert names the existing owner, e.g. "This license is already
                            // used for user X in application Y."
                            String message = "This license is already used for user "
                                    + MyApplication.getInstance().getUserText(
                                    context, credentials1.getUsrName())
                                    + " in application "
                                    + credentials1.getApplication()
                                    + ".";
                            authPushUtil.showAlert(context, message);
                        }
                    }
                    // Checking with DomainName and UserName and AppId
                    // Duplication validation completed
                    boolean isIpValid = authPushUtil.validateIP(ipAddress);
                    // The address passes when it validates either as an IP address or as a domain
                    // name. Failures are then reported in order: address, then port, then license
                    // key.
                    boolean verifDomain = authPushUtil.validateDomain(ipAddress);
                    boolean ipIsValid = false;
                    if (verifDomain || isIpValid)
                        ipIsValid = true;
                    boolean isPortValid = authPushUtil
                            .validatePort(portText1);
                    if (ipIsValid) {
                        if (isPortValid) {
                            JSONObject jsonObject = new JSONObject();
                            if (authPushUtil.validateLicenKey(licenseKey)) {
                                String link = "";
                                // check for domain duplication and
                                // license duplication
                                if (!isDomainNameNUserNameNAppIdFound
                                        && !isDomainNameNUserNameNAppIdFoundVar) {
                                    RemoteDao remoteDao = RemoteDao
                                            .getInstance();
                                    // The device ID is sent as both imei and deviceId, and the
                                    // license key as acti_code, alongside the generated private
                                    // key and the push registration ID.
                                    jsonObject.put("imei", MyApplication.getInstance().getDeviceId(context));
                                    jsonObject.put("acti_code", licenseKey);
                                    jsonObject.put("privateKey", keys[1]);
                                    jsonObject.put("device_token", authPushUtil.getRegisterID(context));
                                    jsonObject.put("mobile_type", "androidGCM");
                                    jsonObject.put("deviceId", MyApplication.getInstance().getDeviceId(context));
                                    jsonObject.put("appId", credentials.getAppId());
                                    jsonObject.put("username", credentials.getUserxml());
                                    // A non-empty otp is added and sets smsOTPFlag to true;
                                    // otherwise the flag is false. In both cases the JSON is
                                    // appended as post data to the push-token path, and secureType
                                    // chooses the scheme.
                                    if (otp != null && !otp.isEmpty()) {

                                        jsonObject.put("otp", otp);
                                        jsonObject.put("smsOTPFlag", true);

                                        if (secureType == 0) {
                                            link = "http://"
                                                    + ipAddress
                                                    + ":"
                                                    + portText1
                                                    + MyConstants.GET_PUSHTOKEN_NEW + MyApplication.getInstance().getPostDataString(jsonObject);
                                        } else if (secureType == 1) {
                                            link = "https://"
                                                    + ipAddress
                                                    + ":"
                                                    + portText1
                                                    + MyConstants.GET_PUSHTOKEN_NEW + MyApplication.getInstance().getPostDataString(jsonObject);
                                        }
                                    } else {
                                        jsonObject.put("smsOTPFlag", false);
                                        if (secureType == 0) {
                                            link = "http://"
                                                    + ipAddress
                                                    + ":"
                                                    + portText1
                                                    + MyConstants.GET_PUSHTOKEN_NEW + MyApplication.getInstance().getPostDataString(jsonObject);
                                        } else if (secureType == 1) {
                                            link = "https://"
                                                    + ipAddress
                                                    + ":"
                                                    + portText1
                                                    + MyConstants.GET_PUSHTOKEN_NEW + MyApplication.getInstance().getPostDataString(jsonObject);
                                        }
                                    }

                                    // With encryption on and a server key present, the plain link
                                    // is replaced by one to the other push-token path, carrying
                                    // only the challenge and the payload.
                                    if (MyConstants.activation_encrypt) {
                                        if (serverKey != null && !serverKey.isEmpty()) {
                                            // Payload is AES-encrypted with a random key that is sent RSA-encrypted as the challenge
                                            String pass = LckRandom.createLckPass(16, null);
                                            JSONObject jsonObjectGeneric = new JSONObject();
                                            KeyGeneration keygenGeneric = new KeyGeneration();
                                            // The random pass is encrypted with the server key.
                                            // CryptLib.SHA256(pass, 32) becomes sessionKey, which
                                            // encrypts this payload and later decrypts the reply.
                                            byte[] encryptKey = keygenGeneric.RSAEncrypt(pass, serverKey);
                                            CryptLib cryptLib = new CryptLib();
                                            sessionKey = CryptLib.SHA256(pass, 32);
                                            String payload = cryptLib.encrypt(jsonObject.toString(), sessionKey);
                                            String challengeGeneric = Base64.encodeToString(encryptKey,
                                                    Base64.NO_WRAP);
                                            jsonObjectGeneric.put("challenge", challengeGeneric);
                                            jsonObjectGeneric.put("payload", payload);
                                            if (secureType == 0) {
                                                link = "http://"
                                                        + ipAddress
                                                        + ":"
                                                        + portText1
                                                        + MyConstants.GET_PUSHTOKEN_NEW_NEW +
                                                        MyApplication.getInstance().getPostDataString(jsonObjectGeneric);
                                            } else if (secureType == 1) {
                                                link = "https://"
                                                        + ipAddress
                                                        + ":"
                                                        + portText1
                                                        + MyConstants.GET_PUSHTOKEN_NEW_NEW +
                                                        MyApplication.getInstance().getPostDataString(jsonObjectGeneric);
                                            }
                                        }
                                    }
                                    // Copies captured by the anonymous task; sessionKey stays
                                    // empty when the request is not encrypted.
                                    final String finalLink = link;
                                    final String finalKey = sessionKey;
                                    // Posts off the UI thread, using HTTPS only when secureType is
                                    // 1 and plain HTTP otherwise.
                                    new AsyncTask<String, Void, String>() {
                                        @Override
                                        protected String doInBackground(String... strings) {
                                            if (secureType == 1) {
                                                response1[0] = remoteDao.postDataFromHttps(context, finalLink, null);
                                            } else {
                                                response1[0] = remoteDao.postDataFromHttp(context, finalLink, null);
                                            }
                                            return response1[0];
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            // The reply is decrypted only under the same
                                            // conditions that encrypted the request. A decrypt
                                            // failure is printed, and the reply is passed on as
                                            // received.
                                            try {
                                                if (MyConstants.activation_encrypt) {
                                                    if (serverKey != null && !serverKey.isEmpty()) {
                                                        CryptLib cryptLib = new CryptLib();
                                                        s = cryptLib.decrypt(s, finalKey);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            finalWork(s);
                                        }
                                    }.execute();
                                }
                            } else {
                                // An invalid license key ends the flow here with its own toast.
                                progressDialog.dismiss();
                                Toast.makeText(context,
                                        R.string.incorrect_license_key,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(context,
                                    R.string.incorrect_auth_port,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.incorrect_authIp,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty license key skips the duplicate checks, the validation and the
                    // server, and stores a local token.
                    mobileTokenLogic(credentials);
                }
            }
        } catch (Exception e) {
            // Any exception while building the request, such as a JSON error, ends the flow with a
            // try-again toast.
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(context,
                    R.string.tryagain,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a credential locally without contacting the activation server. It fills the
     * credential from the parsed fields and the stored model, with no password or public key and
     * with the saved NTP offset. It rejects the credential if a stored one has the same domain,
     * user and app ID, and otherwise inserts it. The success callback and toast follow only a
     * successful insert.
     */
    private void mobileTokenLogic(Credentials credentials) {
        credentials.setUsrName(name);
        credentials.setDevice(MyApplication.getInstance().getDeviceId(context));
        credentials.setPassWd(null);
        credentials.setPublicKey(null);
        credentials.setAppIp(authPushUtil.getXmlDataModel().getIpAddress());
        credentials.setAppPort(authPushUtil.getXmlDataModel().getPort());
        credentials.setPushIp("");
        credentials.setPushPort("");
        credentials.setSecureFlag(secureType);
        credentials.setSeed(authPushUtil.getXmlDataModel().getSeed());
        // The counter text becomes an integer, and an empty string means 0.
        if (!authPushUtil.getXmlDataModel().getC().isEmpty())
            credentials.setCounter(Integer.valueOf(authPushUtil.getXmlDataModel().getC()));
        else
            credentials.setCounter(0);
        // Copies the offset last saved through setNTPOffset, which ClockSyncTask writes before
        // reaching callServer.
        credentials.setNtpoffset(AuthPushUtil.getNTPOffset(context));
        DatabaseHandler db = new DatabaseHandler(context);
        ArrayList<Credentials> allTokenDetails = db.getAllCred();
        if (allTokenDetails != null) {
            try {
                for (int i = 0; i < allTokenDetails.size(); i++) {
                    Credentials credentials1 = allTokenDetails.get(i);
                    if (credentials1.getDomainName().equalsIgnoreCase(credentials.getDomainName())
                            && credentials1.getUserxml().equalsIgnoreCase(credentials.getUserxml())
                            && credentials1.getAppId().equalsIgnoreCase(credentials.getAppId())) {
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.qrcode_not_authorised, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception in the duplicate scan is printed, and the insert still goes ahead.
                e.printStackTrace();
            }
        }
        if (db.insertRecord(context, credentials)) {
            iPcallBack.myIpCallBack(context.getResources().getString(R.string.success));
            Toast.makeText(context,
                    context.getString(R.string.token_activated_successfully),
                    Toast.LENGTH_SHORT).show();

        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Interprets the server reply. Four fixed error words and the failed-to-connect text each show
     * the failed-activation alert, dismiss the dialog and send failed_activation to the callback.
     * Anything else must pass validationCheck and parse as JSON with User, Password, Status and
     * Device. A Status containing Success stores the credential; any other status is shown as a
     * toast and reported as failed.
     */
    private void finalWork(String result1) {
        try {
            if (result1.equalsIgnoreCase("inCorrectAuthIP")) {
                authPushUtil.showAlert(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null)
                    progressDialog.dismiss();
                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
            } else if (result1.equalsIgnoreCase("inCorrectAuthPort")) {
                authPushUtil.showAlert(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null)
                    progressDialog.dismiss();
                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
            } else if (result1.equalsIgnoreCase("inCorrectLicKey")) {
                authPushUtil.showAlert(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null)
                    progressDialog.dismiss();
                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
            } else if (result1.equalsIgnoreCase("exception")) {
                authPushUtil.showAlert(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null)
                    progressDialog.dismiss();
                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
            } else if (result1
                    .equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                authPushUtil.showAlert(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null)
                    progressDialog.dismiss();
                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
            } else {
                JSONObject resp;
                try {

                    if (MyApplication.getInstance().validationCheck(context, result1)) {
                        resp = new JSONObject(
                                result1);
                        // getString throws JSONException when a key is missing, and the catch
                        // below turns that into a try-later toast and a failed callback.
                        String user = resp.getString("User");
                        user = user.trim();
                        String password = resp.getString("Password");
                        password = password.trim();
                        String status = resp.getString("Status");
                        status = status.trim();
                        String device = resp.getString("Device");
                        device = device.trim();
                        if (status.contains("Success")) {
                            Credentials credentials = null;
                            try {
                                credentials = authPushUtil
                                        .getXmlDataModel();
                                // The model from doInBackground is completed with the
                                // server-issued user, password and device, plus the generated
                                // public key, before it is inserted.
                                credentials.setUsrName(user);
                                credentials.setDevice(device);
                                credentials.setPassWd(password);
                                credentials.setPublicKey(keys[0]);
                                credentials
                                        .setAppIp(authPushUtil.getXmlDataModel().getIpAddress());
                                credentials
                                        .setAppPort(authPushUtil.getXmlDataModel().getPort());
                                credentials.setPushIp("");
                                credentials.setPushPort("");
                                credentials.setSecureFlag(secureType);
                                credentials.setSeed(authPushUtil.getXmlDataModel().getSeed());
                                if (!authPushUtil.getXmlDataModel().getC().isEmpty()) {
                                    credentials
                                            .setCounter(
                                                    Integer.valueOf(authPushUtil.getXmlDataModel().getC()));
                                } else {
                                    credentials
                                            .setCounter(0);
                                }
                                credentials.setNtpoffset(AuthPushUtil.getNTPOffset(context));
                                DatabaseHandler db = DatabaseHandler.getInstance(context);
                                if (db.insertRecord(context, credentials)) {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.token_activated_successfully),
                                            Toast.LENGTH_SHORT).show();
                                    MyApplication.getInstance()
                                            .getAssociatedUsers(context, null);
                                    int count = db.getAllCred().size();
                                    // The user domain name held in MyConstants is saved under the
                                    // license key and then cleared, so a later activation starts
                                    // without it.
                                    AuthPushUtil.getInstance().saveUserDomainName(context, credentials.getLicenseKey(), MyConstants.userDomainName);
                                    MyConstants.userDomainName = "";
                                }
                                // After the insert, every stored credential gets keys[0] as its
                                // public key and is written back, so all entries carry the key
                                // generated for this activation.
                                ArrayList<Credentials> cred = db.getAllCred();
                                for (int i = 0; i < cred.size(); i++) {
                                    Credentials c = cred.get(i);
                                    c.setPublicKey(keys[0]);
                                    DatabaseHandler.getInstance(context).upDateCred(cred.get(i), cred.get(i).getAutoid());
                                }

                                // IPlogic.ipMethod runs with the application context once the
                                // credential is stored, and success is reported after it.
                                new IPlogic(context.getApplicationContext()
                                ).ipMethod(null);
                                iPcallBack.myIpCallBack(context.getResources().getString(R.string.success));
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (Exception e1) {
                                // Any failure while storing ends with a connection toast and a
                                // failed callback.
                                Toast.makeText(context,
                                        "Please try again.There is some problem while connecting to server",
                                        Toast.LENGTH_SHORT).show();
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
                            }
                        } else {
                            try {
                                Toast.makeText(
                                        context,
                                        status,
                                        Toast.LENGTH_LONG)
                                        .show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(
                            context,
                            R.string.tryLater,
                            Toast.LENGTH_SHORT)
                            .show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the JSON branch; for example, a null reply
            // would throw at the first comparison and end here.
            Toast.makeText(
                    context,
                    "Please try again.There is some problem while connecting to server.",
                    Toast.LENGTH_SHORT)
                    .show();
            if (progressDialog != null)
                progressDialog.dismiss();
            iPcallBack.myIpCallBack(context.getString(R.string.failed_activation));
        }
    }


    public void parseSecret(Uri uri, boolean isToErrorPage) {

        // The scheme is lowercased before comparison, so an OTPAUTH prefix is accepted as well.
        String scheme = uri.getScheme().toLowerCase();
        String path = uri.getPath();
        String authority = uri.getAuthority();
        mAccountDb = new AccountDb(context);
        if (!OTP_SCHEME.equals(scheme)) {
            // Invalid uri scheme, ignore.
            return;
        }
        AccountDb.OtpType type;
        Integer counter;
        // TOTP uses the default HOTP counter. HOTP reads the counter parameter and falls back to
        // the same default when it is absent.
        if (TOTP.equals(authority)) {
            type = AccountDb.OtpType.TOTP;
            counter = AccountDb.DEFAULT_HOTP_COUNTER;
        } else if (HOTP.equals(authority)) {
            type = AccountDb.OtpType.HOTP;
            String counterParameter = uri.getQueryParameter(COUNTER_PARAM);
            if (counterParameter != null) {
                try {
                    counter = Integer.parseInt(counterParameter);
                } catch (NumberFormatException e) {
                    MyApplication.getInstance().showToast(context, context.getResources().getString(R.string.invalidcounter));
                    return;
                }
            } else {
                counter = AccountDb.DEFAULT_HOTP_COUNTER;
            }
        } else {
            // Unknown type, ignore.
            return;
        }

        String user = validateAndGetUserInPath(path);
        if (user == null) {
            return;
        }

        String secret = uri.getQueryParameter(SECRET_PARAM);
        String issuer = uri.getQueryParameter(ISSUER);

        if (secret == null || secret.length() == 0) {
            // Blank or missing secret, ignore.
            return;
        }

        // getSigningOracle returning null marks a secret that cannot be normalised.
        if (AccountDb.getSigningOracle(secret) == null) {
            // Unable to normalize secret, ignore.
            return;
        }

        // The URI is compared with what AccountDb stores for the same user, so an exact repeat of
        // secret, counter and type is ignored.
        String currentSecret = mAccountDb.getSecret(user);

        boolean isSameSecret = secret.equals(currentSecret);
        boolean isSameCounter = counter == mAccountDb.getCounter(user);
        boolean isSameType = type == mAccountDb.getType(user);

        if (isSameSecret && isSameCounter && isSameType) {
            // The parameters are the same, ignore.
            return;
        }

        saveSecretAndRefreshUserList(user, secret, issuer, type, counter);
    }

    /**
     * Only sets this task's fields and writes nothing to AccountDb. User and secret become name
     * and seed; the issuer, or UnKnown when it is missing, becomes both domainName and licenseKey;
     * the counter text is fixed at 30; and li holds a readable type description. Because
     * licenseKey equals domainName, onPostExecute and callServer route these tokens to
     * mobileTokenLogic.
     */
    private void saveSecretAndRefreshUserList(
            String user, String secret, String issuer, AccountDb.OtpType type, Integer counter) {
        if (issuer == null || issuer.isEmpty()) {
            issuer = "UnKnown";
        }
        name = user;
        seed = secret;
        domainName = issuer;
        this.counter = "30";
        li = ("type name = " + type.name() + " value = " + type.value);
        licenseKey = issuer;
    }

    /**
     * Returns the trimmed path after the leading slash, or null for a missing path, a path without
     * a leading slash, or a blank user. For example, "/user1 " gives user1 and "/" gives null.
     */
    private static String validateAndGetUserInPath(String path) {
        if ((path == null) || !path.startsWith("/")) {
            // Invalid path component, ignore.
            return null;
        }
        String user = path.substring(1);
        user = user.trim();
        if (user.length() == 0) {
            // No user specified in the path, ignore.
            return null;
        }
        return user;
    }

    /**
     * Immutable serializable holder for the user, secret, OTP type and counter of a parsed key.
     */
    private static class SaveKeyDialogParams implements Serializable {

        private final String user;
        private final String secret;
        private final AccountDb.OtpType type;
        private final Integer counter;

        private SaveKeyDialogParams(
                String user, String secret, AccountDb.OtpType type, Integer counter) {
            this.user = user;
            this.secret = secret;
            this.type = type;
            this.counter = counter;
        }
    }
}
