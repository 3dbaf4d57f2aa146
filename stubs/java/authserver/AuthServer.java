// A stand-in for the organisation's authentication server, for tests and the start command: its HTTP core.
package authserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A plain JDK HTTP server on 127.0.0.1 that answers the app's calls from state loaded from a data file
 * (stubs/authserver-data.json). The core holds the HTTP plumbing, the state, the server's RSA pair, the session
 * crypto of the app's utils.encryption classes, the devices (with the private key each sent at activation) and an
 * SMS outbox that tests read. It also serves the time server's /ntp/ServerTime and a public-IP service (/ip/json).
 * The app's own routes come in areas, one class each (ActivationRoutes, ...), registered with {@link #start}.
 */
public final class AuthServer {
    public static final Path DATA = Paths.get("stubs", "authserver-data.json");

    public static final String GET_NOT_ALLOWED = "Get Request Not Allowed";
    public static final String NO_CHALLENGE = "Please enter challenge";
    public static final String DECRYPTION_FAILED = "Decryption failed";
    public static final String NO_DEVICE_ID = "device id is empty";
    public static final String DEVICE_UNKNOWN = "Device not registered";

    /** A request refused: its message (one of the texts the app tests for) is the reply. */
    public static final class Refusal extends Exception {
        public Refusal(String reply) {
            super(reply);
        }
    }

    /** An area of routes: registers its paths with {@link #route}. */
    public interface Routes {
        void register(AuthServer server);
    }

    /** Answers one request with the reply body. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final String remoteAddress;

        Request(String method, String path, Map<String, String> params, String body, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }

        /** The query parameter, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A device known from its activation. */
    public static final class Device {
        public String deviceId;
        public String privateKey;
        public String token;
        public String password;
        public String mobileType;
    }

    /** A text "sent" by SMS. */
    public static final class Sms {
        public final String mobile;
        public final String code;

        Sms(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    public final State state;
    /** How far the time server's clock runs ahead of this machine's, in milliseconds. */
    public volatile long clockSkew;
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<Sms> outbox = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Routes> areas = new ArrayList<>();
    private final KeyPair keyPair;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private AuthServer(State state, int port) throws IOException, GeneralSecurityException {
        this.state = state;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "authserver");
            thread.setDaemon(true);
            return thread;
        }));
        route("/ntp/ServerTime", request -> String.valueOf(System.currentTimeMillis() + clockSkew));
        route("/ip/json", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.addProperty("query", request.remoteAddress);
            return reply.toString();
        });
    }

    /** Starts on 127.0.0.1 at port (0: any free port) with the state of the data file and the given areas. */
    public static AuthServer start(int port, Routes... areas) {
        try {
            AuthServer server = new AuthServer(State.load(DATA), port);
            for (Routes area : areas) {
                area.register(server);
                server.areas.add(area);
            }
            server.http.start();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The area of that class that the server started with (tests read and change its data). */
    public <T extends Routes> T area(Class<T> type) {
        for (Routes area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    public void stop() {
        http.stop(0);
    }

    public String host() {
        return http.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://" + host() + ":" + port();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The server's public key: Base64 of its X.509 encoding. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public String randomDigits(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    /** The session of a request's "challenge": the app's random pass encrypted with the server's public key. */
    public Session session(Request request) throws Refusal {
        return new Session(rsaDecrypt(request.param("challenge"), keyPair.getPrivate()));
    }

    /** The device that sent the request ("deviceId"), refused when unknown. */
    public Device device(Request request) throws Refusal {
        if (request.param("deviceId").isEmpty()) {
            throw new Refusal(NO_DEVICE_ID);
        }
        Device device = devices.get(request.param("deviceId"));
        if (device == null) {
            throw new Refusal(DEVICE_UNKNOWN);
        }
        return device;
    }

    /** The session of a "challengeResponse": the pass encrypted with the public key of the device's private key. */
    public Session deviceSession(Request request) throws Refusal {
        Device device = device(request);
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(device.privateKey)));
            return new Session(rsaDecrypt(request.param("challengeResponse"), key));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refusal(DECRYPTION_FAILED);
        }
    }

    private static String rsaDecrypt(String base64, PrivateKey key) throws Refusal {
        if (base64.isEmpty()) {
            throw new Refusal(NO_CHALLENGE);
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refusal(DECRYPTION_FAILED);
        }
    }

    /** AES/CBC/PKCS5Padding under SHA256(pass, 32), a random 16-byte IV in front, Base64: as CryptLib. */
    public static final class Session {
        public final String key;
        private final SecureRandom random = new SecureRandom();

        Session(String pass) {
            key = sha256(pass, 32);
        }

        public String decrypt(String base64) throws Refusal {
            try {
                byte[] input = Base64.getMimeDecoder().decode(base64);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(input, 0, 16));
                return new String(cipher.doFinal(input, 16, input.length - 16), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | RuntimeException e) {
                throw new Refusal(DECRYPTION_FAILED);
            }
        }

        /** The decrypted payload as JSON. */
        public JsonElement decryptJson(String base64) throws Refusal {
            try {
                return JsonParser.parseString(decrypt(base64));
            } catch (JsonParseException e) {
                throw new Refusal(DECRYPTION_FAILED);
            }
        }

        public String encrypt(String text) throws GeneralSecurityException {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] output = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, output, 0, 16);
            System.arraycopy(sealed, 0, output, 16, sealed.length);
            return Base64.getEncoder().encodeToString(output);
        }
    }

    /** Lower-case hex of the SHA-256 digest, cut to length characters (CryptLib.SHA256). */
    public static String sha256(String text, int length) {
        String hex = hex("SHA-256", text);
        return length < hex.length() ? hex.substring(0, length) : hex;
    }

    /** Lower-case hex of the SHA-512 digest (CryptLib.SHA512). */
    public static String sha512(String text) {
        return hex("SHA-512", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        int status = 200;
        String reply;
        try {
            if (route == null) {
                status = 404;
                reply = "Not Found";
            } else if (path.startsWith("/mfid/") && "GET".equals(exchange.getRequestMethod())) {
                reply = GET_NOT_ALLOWED;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = route.answer(new Request(exchange.getRequestMethod(), path,
                        query(exchange.getRequestURI().getRawQuery()), body,
                        exchange.getRemoteAddress().getAddress().getHostAddress()));
            }
        } catch (Refusal e) {
            reply = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "default/exception";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Reads a data file; its first line is a // comment, which the lenient reader skips. */
    static <T> T read(Path file, Class<T> type) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonReader json = new JsonReader(reader);
            json.setLenient(true);
            return new Gson().fromJson(json, type);
        }
    }
}
