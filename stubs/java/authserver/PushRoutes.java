// A stand-in for the organisation's authentication server, for tests and the start command: push and pull routes.
package authserver;

import authserver.AuthServer.Refusal;
import authserver.AuthServer.Request;
import authserver.AuthServer.Session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Sign-in requests that wait for the device's answer, and the device's network: the requests it holds pending (what
 * it pushes, and what a pull lists), the decisions it records (accept/deny of a login, of an insecure network, the
 * old pushToken2 deny), and the IP updates that devices send. A request older than the time-out is answered
 * "RequestTimeOut" and dropped.
 */
public final class PushRoutes implements AuthServer.Routes {
    public static final String TIMED_OUT = "RequestTimeOut";
    static final String NOT_ASSOCIATED = "User is not associated to PushToken";
    static final String NO_LICENCE = "Please enter license id";
    static final String NOT_ASSOCIATED_APP = "User does not associated to application";

    /** A sign-in that waits for the device: what the server pushes ("message") and lists for a pull. */
    public static final class Pending {
        public final String key = UUID.randomUUID().toString();
        public final State.Licence licence;
        public final String ip;
        /** null (accept/deny), "true" (insecure network) or "deny" (IP not registered). */
        public final String extraSecurity;
        public volatile long created = System.currentTimeMillis();

        Pending(State.Licence licence, String ip, String extraSecurity) {
            this.licence = licence;
            this.ip = ip;
            this.extraSecurity = extraSecurity;
        }

        public JsonObject message(State state) {
            JsonObject m = new JsonObject();
            m.addProperty("User", licence.username);
            m.addProperty("IP", ip);
            m.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created)));
            m.addProperty("AppName", state.application(licence.appId).name);
            m.addProperty("Organization", state.organisation);
            m.addProperty("Key", key);
            m.addProperty("appId", "" + licence.appId);
            m.addProperty("city", "Lyon");
            m.addProperty("country", "France");
            if (extraSecurity != null) {
                m.addProperty("extraSecurity", extraSecurity);
            }
            return m;
        }
    }

    public long timeoutMillis = 120_000;
    public final List<Pending> pending = Collections.synchronizedList(new ArrayList<>());
    /** Request key -> the decision the device sent ("Accept", "Deny", "accept", "deny"). */
    public final Map<String, String> decisions = new ConcurrentHashMap<>();
    /** Device id -> the payloads of its IP updates, oldest first. */
    public final Map<String, List<JsonObject>> deviceIps = new ConcurrentHashMap<>();
    /**
     * The address that the public-IP service (/ip/json) reports, as a router in front of the device would: set it to
     * move the device to another network; null reports the address that the request comes from.
     */
    public volatile String publicAddress;
    private AuthServer server;

    @Override
    public void register(AuthServer server) {
        this.server = server;
        server.route("/mfid/requestSession_pushToken2New.action", this::decide);
        server.route("/mfid/requestSession_getAllNotificationsNew.action", this::pull);
        server.route("/mfid/requestSession_updateDeviceDecisionIpNew.action", this::decideNetwork);
        server.route("/mfid/requestSession_updateDeviceIpNew.action", this::updateIp);
        server.route("/mfid/requestSession_pushToken2.action", this::oldDeny);
        server.route("/ip/json", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.addProperty("query", publicAddress == null ? r.remoteAddress : publicAddress);
            return reply.toString();
        });
    }

    /** A sign-in to the licence's application from ip: held pending until the device answers. */
    public Pending signIn(String licenceKey, String ip, String extraSecurity) {
        Pending request = new Pending(server.state.licence(licenceKey), ip, extraSecurity);
        pending.add(request);
        return request;
    }

    /** The push for a request: the "message" data as the server sends it. */
    public String push(Pending request) {
        return request.message(server.state).toString();
    }

    public void expire(Pending request) {
        request.created -= timeoutMillis + 1;
    }

    public List<JsonObject> ips(String deviceId) {
        return deviceIps.getOrDefault(deviceId, Collections.emptyList());
    }

    /** Accept/deny of a login request: {username, ip, appId, key, decision}, session in "challenge". */
    private String decide(Request r) throws Exception {
        JsonObject answer = object(session(r, "challenge").decryptJson(r.param("payload")));
        Pending request = held(r, p -> p.key.equals(text(answer, "key"))
                && p.licence.username.equalsIgnoreCase(text(answer, "username")));
        if (request == null) {
            return NOT_ASSOCIATED;
        }
        return decided(request, text(answer, "decision"), "Success");
    }

    /** The device's pending requests, encrypted with the session of "challengeResponse". */
    private String pull(Request r) throws Exception {
        Session session = session(r, "challengeResponse");
        JsonArray list = new JsonArray();
        synchronized (pending) {
            pending.removeIf(this::timedOut);
            for (Pending p : pending) {
                if (r.param("deviceId").equals(p.licence.usedBy)) {
                    list.add(p.message(server.state));
                }
            }
        }
        return session.encrypt(list.toString());
    }

    /** The answer to an insecure-network alert: {decision, ip}, for the device's pending alert from that IP. */
    private String decideNetwork(Request r) throws Exception {
        JsonObject answer = object(session(r, "challengeResponse").decryptJson(r.param("payload")));
        Pending request = held(r, p -> "true".equals(p.extraSecurity) && p.ip.equals(text(answer, "ip")));
        if (request == null) {
            return TIMED_OUT;
        }
        return decided(request, text(answer, "decision"), "success");
    }

    /** An IP update (own address, or a network that the user trusts, with its appId): stored for the device. */
    private String updateIp(Request r) throws Exception {
        JsonObject update = object(session(r, "challengeResponse").decryptJson(r.param("payload")));
        if (r.param("li").isEmpty()) {
            return NO_LICENCE;
        }
        State.Licence licence = server.state.licence(r.param("li"));
        if (licence == null || !r.param("deviceId").equals(licence.usedBy)) {
            return NOT_ASSOCIATED_APP;
        }
        deviceIps.computeIfAbsent(r.param("deviceId"), id -> Collections.synchronizedList(new ArrayList<>())).add(update);
        return "success";
    }

    /** The old deny: "challengeResponse" is "<key>_Deny" encrypted with the device's key. */
    private String oldDeny(Request r) throws Exception {
        String answer = decrypt(server.device(r), r.param("challengeResponse"));
        int cut = answer.lastIndexOf('_');
        String key = cut < 0 ? "" : answer.substring(0, cut);
        Pending request = held(r, p -> p.key.equals(key));
        if (request == null) {
            return NOT_ASSOCIATED;
        }
        return decided(request, answer.substring(cut + 1), "success");
    }

    private Pending held(Request r, java.util.function.Predicate<Pending> match) {
        synchronized (pending) {
            for (Pending p : pending) {
                if (r.param("deviceId").equals(p.licence.usedBy) && match.test(p)) {
                    return p;
                }
            }
        }
        return null;
    }

    private boolean timedOut(Pending p) {
        return System.currentTimeMillis() - p.created > timeoutMillis;
    }

    private String decided(Pending request, String decision, String reply) {
        pending.remove(request);
        if (timedOut(request)) {
            return TIMED_OUT;
        }
        decisions.put(request.key, decision);
        return reply;
    }

    /** The session whose pass came in param, encrypted with the public key of the device's private key. */
    private Session session(Request r, String param) throws Refusal {
        return new Session(decrypt(server.device(r), r.param(param)));
    }

    private static String decrypt(AuthServer.Device device, String base64) throws Refusal {
        if (base64.isEmpty()) {
            throw new Refusal(AuthServer.NO_CHALLENGE);
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(device.privateKey))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refusal(AuthServer.DECRYPTION_FAILED);
        }
    }

    private static JsonObject object(JsonElement element) throws Refusal {
        if (!element.isJsonObject()) {
            throw new Refusal(AuthServer.DECRYPTION_FAILED);
        }
        return element.getAsJsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
