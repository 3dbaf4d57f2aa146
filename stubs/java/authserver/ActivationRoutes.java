// A stand-in for the organisation's authentication server, for tests and the start command: activation routes.
package authserver;

import authserver.AuthServer.Refusal;
import authserver.AuthServer.Request;
import authserver.AuthServer.Session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Activation of accounts and what follows it on the device: the server's public key, the application list, the QR
 * code of a user (with an OTP sent by SMS) or of an activation key, activation (plain and encrypted), the daily
 * associated-users check and the push token update. Error replies are the texts the app tests for.
 */
public final class ActivationRoutes implements AuthServer.Routes {
    static final String NO_USERNAME = "Please enter username";
    static final String NO_APP_ID = "Please enter application Id";
    static final String KEY_EMPTY = "Activation key field is empty.Please provide data to Activation key field";
    static final String KEY_INVALID = "Activation key field is invalid.";
    static final String MOBILE_TYPE_EMPTY = "Mobile type field is empty.Please provide data to Activation key field";
    static final String NOT_ASSOCIATED = "User is not associated to license key";
    static final String ALREADY_USED = "License key is already used.";
    static final String WRONG_OTP = "OTP is incorrect";
    /** Sent as the Status of an encrypted reply, which the app shows as it comes. */
    public static final String WRONG_PASSWORD = "Invalid username or password";

    private AuthServer server;

    @Override
    public void register(AuthServer server) {
        this.server = server;
        server.route("/mfid/requestSession_getPublicKey.action", r -> "publicKey," + server.publicKey());
        server.route("/mfid/otp_getApplicationList.action", this::applicationList);
        server.route("/mfid/otp_getQrCodeNew.action", this::userQrCode);
        server.route("/mfid/otp_getGenericQrCode.action", this::keyQrCode);
        server.route("/mfid/requestSession_activatePushTokenNew.action", this::activatePlain);
        server.route("/mfid/requestSession_activatePushTokenGeneric.action", this::activateEncrypted);
        server.route("/mfid/requestSession_getAssociatedUserNew.action", this::associatedUsers);
        server.route("/mfid/requestSession_updateDeviceToken.action", this::updateToken);
    }

    /** The QR code printed for a licence (the tags of the app's array xmlData). */
    public static String qrCode(AuthServer server, State.Licence licence) {
        return "<data>"
                + tag("LicenseKey", licence.key) + tag("ServerIp", server.host()) + tag("Port", "" + server.port())
                + tag("Secure", "0") + tag("UserName", licence.username + "_" + licence.appId)
                + tag("Application", server.state.application(licence.appId).name)
                + tag("Organization", server.state.organisation) + tag("Seed", licence.seed)
                + tag("Counter", "" + licence.counter) + tag("Li", licence.key) + tag("AppId", "" + licence.appId)
                + tag("Pi", server.url() + "/ip/json") + tag("DomainName", server.state.domain) + tag("PopFlag", "1")
                + "</data>";
    }

    /** The generic QR code of a licence (array xmlDataTwo): its activation key and the server's URL. */
    public static String genericQrCode(AuthServer server, State.Licence licence) {
        return "<data>" + tag("Payload", licence.activationKey) + tag("ServerUrl", server.url()) + tag("Offline", "0")
                + "</data>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private String applicationList(Request r) throws Exception {
        Session session = server.session(r);
        JsonArray list = new JsonArray();
        for (State.Application application : server.state.applications) {
            JsonObject item = new JsonObject();
            item.addProperty("appId", application.appId);
            item.addProperty("domainAppName", server.state.domain + " - " + application.name);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("appList", list);
        reply.addProperty("nic_app", server.state.nicApp);
        return session.encrypt(reply.toString());
    }

    /** Domain ID: user, password and application give the licence's QR code; its OTP goes by SMS. */
    private String userQrCode(Request r) throws Exception {
        Session session = server.session(r);
        JsonObject payload = object(session.decryptJson(r.param("payload")));
        String username = text(payload, "username");
        String appId = text(payload, "appId");
        if (username.isEmpty()) {
            return NO_USERNAME;
        }
        if (!appId.matches("\\d+")) {
            return NO_APP_ID;
        }
        State.User user = server.state.user(username);
        if (user == null || !user.password.equals(text(payload, "pwd"))) {
            return session.encrypt(status(WRONG_PASSWORD).toString());
        }
        State.Licence licence = server.state.licenceOf(username, Integer.parseInt(appId));
        if (licence == null) {
            return NOT_ASSOCIATED;
        }
        if (licence.usedBy != null && !licence.usedBy.equals(text(payload, "deviceId"))) {
            return ALREADY_USED;
        }
        licence.pendingOtp = server.randomDigits(6);
        server.outbox.add(new AuthServer.Sms(user.mobile, licence.pendingOtp));
        JsonObject reply = status("success");
        reply.addProperty("MobileNo", user.mobile);
        reply.addProperty("QrCode", qrCode(server, licence));
        return session.encrypt(reply.toString());
    }

    /** An activation key (typed, or the payload of a generic QR code) gives the licence's QR code. */
    private String keyQrCode(Request r) throws Exception {
        Session session = server.session(r);
        String key = session.decrypt(r.param("payload")).trim();
        if (key.isEmpty()) {
            return KEY_EMPTY;
        }
        State.Licence licence = server.state.licenceByActivationKey(key);
        if (licence == null) {
            return KEY_INVALID;
        }
        if (licence.usedBy != null) {
            return ALREADY_USED;
        }
        JsonObject reply = status("success");
        reply.addProperty("QrCode", qrCode(server, licence));
        return session.encrypt(reply.toString());
    }

    private String activatePlain(Request r) {
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            fields.addProperty(param.getKey(), param.getValue());
        }
        return activate(fields);
    }

    private String activateEncrypted(Request r) throws Exception {
        Session session = server.session(r);
        return session.encrypt(activate(object(session.decryptJson(r.param("payload")))));
    }

    /** Binds the licence to the device, keeping the private key and push token that the device sent. */
    private String activate(JsonObject fields) {
        String deviceId = text(fields, "deviceId");
        if (text(fields, "acti_code").isEmpty()) {
            return KEY_EMPTY;
        }
        if (text(fields, "mobile_type").isEmpty()) {
            return MOBILE_TYPE_EMPTY;
        }
        if (deviceId.isEmpty()) {
            return AuthServer.NO_DEVICE_ID;
        }
        State.Licence licence = server.state.licence(text(fields, "acti_code"));
        if (licence == null) {
            return KEY_INVALID;
        }
        synchronized (licence) {
            if (!licence.username.equalsIgnoreCase(text(fields, "username"))
                    || !text(fields, "appId").equals("" + licence.appId)) {
                return NOT_ASSOCIATED;
            }
            if (licence.usedBy != null && !licence.usedBy.equals(deviceId)) {
                return ALREADY_USED;
            }
            if (Boolean.parseBoolean(text(fields, "smsOTPFlag"))) {
                if (licence.pendingOtp == null || !licence.pendingOtp.equals(text(fields, "otp"))) {
                    return WRONG_OTP;
                }
                licence.pendingOtp = null;
            }
            if (text(fields, "privateKey").isEmpty()) {
                return AuthServer.DECRYPTION_FAILED;
            }
            AuthServer.Device device = server.devices.computeIfAbsent(deviceId, id -> new AuthServer.Device());
            device.deviceId = deviceId;
            device.privateKey = text(fields, "privateKey");
            device.token = text(fields, "device_token");
            device.mobileType = text(fields, "mobile_type");
            device.password = server.randomDigits(12);
            licence.usedBy = deviceId;
            JsonObject reply = status("Success");
            reply.addProperty("User", licence.username);
            reply.addProperty("Password", device.password);
            reply.addProperty("Device", deviceId);
            return reply.toString();
        }
    }

    /** Of the listed accounts, those this device holds, with the days left to their reprovisioning. */
    private String associatedUsers(Request r) throws Exception {
        Session session = server.deviceSession(r);
        JsonElement asked = session.decryptJson(r.param("payload"));
        if (!asked.isJsonArray()) {
            throw new Refusal(AuthServer.DECRYPTION_FAILED);
        }
        JsonArray reply = new JsonArray();
        for (JsonElement element : asked.getAsJsonArray()) {
            JsonObject account = object(element);
            String appId = text(account, "appId");
            State.Licence licence = appId.matches("\\d+")
                    ? server.state.licenceOf(text(account, "username"), Integer.parseInt(appId)) : null;
            if (licence == null || !r.param("deviceId").equals(licence.usedBy)) {
                continue;
            }
            long days = licence.daysLeft();
            JsonObject model = new JsonObject();
            model.addProperty("noOfDays", days);
            model.addProperty("reprovisioningDate", licence.reprovisioningDate);
            model.addProperty("appId", "" + licence.appId);
            model.addProperty("appName", server.state.application(licence.appId).name);
            model.addProperty("domainName", server.state.domain);
            model.addProperty("seed", AuthServer.sha512(licence.seed));
            model.addProperty("reProvisioningStatus", days > 0 ? "active" : "expired");
            model.addProperty("username", licence.username);
            reply.add(model);
        }
        return session.encrypt(reply.toString());
    }

    private String updateToken(Request r) throws Exception {
        String token = server.deviceSession(r).decrypt(r.param("payload"));
        server.device(r).token = token;
        return "success";
    }

    private static JsonObject object(JsonElement element) throws Refusal {
        if (!element.isJsonObject()) {
            throw new Refusal(AuthServer.DECRYPTION_FAILED);
        }
        return element.getAsJsonObject();
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
