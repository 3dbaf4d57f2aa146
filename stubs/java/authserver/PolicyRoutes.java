// A stand-in for the organisation's authentication server, for tests and the start command: policy routes.
package authserver;

import authserver.AuthServer.Refusal;
import authserver.AuthServer.Request;
import authserver.AuthServer.Session;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each account's policies (allowed countries with their periods, activated devices, Wi-Fi devices, device
 * decisions), loaded from stubs/policy-data.json: the manage-account reply that the app's model/policypackage reads,
 * deletion of any of them, and countries added or their periods changed. The account must be one that the asking
 * device holds; the device that holds it is listed among its activated devices, and deleting it frees the licence.
 */
public final class PolicyRoutes implements AuthServer.Routes {
    public static final Path DATA = Paths.get("stubs", "policy-data.json");
    static final String NOT_ASSOCIATED = "User is not associated to PushToken";
    static final String NOT_FOUND = "Record not found";
    static final String INVALID_COUNTRY = "Invalid country details";
    private static final String TIME = "yyyy-MM-dd HH:mm";

    /** The data file: every country, and the policies of each account ("user/appId"). */
    public static final class Data {
        public List<String> countries = new ArrayList<>();
        public Map<String, Policies> accounts = new LinkedHashMap<>();
    }

    public static final class Policies {
        public List<Country> countries = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
        public List<Wifi> wifi = new ArrayList<>();
        public List<Decision> decisions = new ArrayList<>();
    }

    public static final class Country {
        public int ucmId;
        public String country;
        public String t1;
        public String t2;
    }

    public static final class Device {
        public String deviceId;
        public String ip;
        public String ipType;
        public String mobileType;
        public String activationTime;
    }

    public static final class Wifi {
        public String bssid;
        public String ssid;
        public String activationTime;
    }

    public static final class Decision {
        public String deviceId;
        public String ip;
        public String decision;
        public String status;
        public String expiryTime;
    }

    public Data data;
    private AuthServer server;
    private int nextUcmId = 1000;
    /** Devices that hold an account: where and when the stand-in first saw them. */
    private final Map<String, Device> holders = new LinkedHashMap<>();

    @Override
    public void register(AuthServer server) {
        this.server = server;
        try {
            data = AuthServer.read(DATA, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("/mfid/requestSession_getManageAccount", this::manageAccount);
        server.route("/mfid/requestSession_deleteManagePolicies", this::delete);
        server.route("/mfid/requestSession_addNewCountry", r -> saveCountries(r, false));
        server.route("/mfid/requestSession_updateCountryDetails", r -> saveCountries(r, true));
    }

    /** The policies of an account the device holds (created empty on first use), and its licence. */
    private final class Account {
        final State.Licence licence;
        final Policies policies;
        final JsonObject payload;

        Account(Request r, Session session) throws Refusal {
            JsonElement json = session.decryptJson(r.param("payload"));
            if (!json.isJsonObject()) {
                throw new Refusal(AuthServer.DECRYPTION_FAILED);
            }
            payload = json.getAsJsonObject();
            String appId = text(payload, "appId");
            licence = appId.matches("\\d+")
                    ? server.state.licenceOf(text(payload, "username"), Integer.parseInt(appId)) : null;
            if (licence == null || !r.param("deviceId").equals(licence.usedBy)) {
                throw new Refusal(NOT_ASSOCIATED);
            }
            policies = data.accounts.computeIfAbsent(licence.username + "/" + licence.appId, k -> new Policies());
        }
    }

    private synchronized String manageAccount(Request r) throws Exception {
        Session session = server.deviceSession(r);
        Account account = new Account(r, session);
        Device holder = holders.computeIfAbsent(account.licence.usedBy, id -> {
            Device device = new Device();
            device.deviceId = id;
            device.ip = r.remoteAddress;
            device.ipType = "1";
            device.mobileType = server.devices.get(id).mobileType;
            device.activationTime = new SimpleDateFormat(TIME).format(new Date());
            return device;
        });
        List<Device> devices = new ArrayList<>(account.policies.devices);
        devices.add(0, holder);
        Gson gson = new Gson();
        JsonObject lists = new JsonObject();
        lists.add("AllCountryList", gson.toJsonTree(data.countries));
        lists.add("CountryPolicyImposed", gson.toJsonTree(account.policies.countries));
        lists.add("ActivatedDevices", gson.toJsonTree(devices));
        lists.add("WifiDevices", gson.toJsonTree(account.policies.wifi));
        lists.add("DevicesDecision", gson.toJsonTree(account.policies.decisions));
        JsonObject reply = new JsonObject();
        reply.add("Data", lists);
        return session.encrypt(reply.toString());
    }

    private synchronized String delete(Request r) throws Exception {
        Account account = new Account(r, server.deviceSession(r));
        Policies policies = account.policies;
        JsonObject asked = account.payload;
        boolean removed;
        switch (text(asked, "type")) {
            case "countryDecision":
                List<Integer> ids = new ArrayList<>();
                if (asked.get("ucmId") != null && asked.get("ucmId").isJsonArray()) {
                    for (JsonElement id : asked.getAsJsonArray("ucmId")) {
                        ids.add(id.getAsInt());
                    }
                }
                removed = policies.countries.removeIf(country -> ids.contains(country.ucmId));
                break;
            case "activatedDevices":
                String deviceId = text(asked, "deviceId");
                removed = policies.devices.removeIf(device -> device.deviceId.equals(deviceId));
                if (deviceId.equals(account.licence.usedBy)) {
                    account.licence.usedBy = null;
                    removed = true;
                }
                break;
            case "wifiDevices":
                removed = policies.wifi.removeIf(wifi -> wifi.bssid.equals(text(asked, "bssid")));
                break;
            case "deviceDecision":
                removed = policies.decisions.removeIf(decision -> decision.ip.equals(text(asked, "Ip")));
                break;
            default:
                removed = false;
        }
        return removed ? "success" : NOT_FOUND;
    }

    /** Adds the countries of the list, or (update) sets the period of each listed ucmId. */
    private synchronized String saveCountries(Request r, boolean update) throws Exception {
        Account account = new Account(r, server.deviceSession(r));
        JsonElement list = account.payload.get("countryList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return INVALID_COUNTRY;
        }
        List<Country> asked = new ArrayList<>();
        for (JsonElement element : (JsonArray) list) {
            JsonObject item = element.getAsJsonObject();
            Country country = new Country();
            country.ucmId = item.has("ucmId") ? item.get("ucmId").getAsInt() : nextUcmId++;
            country.country = text(item, "countryname");
            country.t1 = text(item, "time1");
            country.t2 = text(item, "time2");
            if (!data.countries.contains(country.country) || !before(country.t1, country.t2)) {
                return INVALID_COUNTRY;
            }
            asked.add(country);
        }
        for (Country country : asked) {
            if (!update) {
                account.policies.countries.add(country);
                continue;
            }
            for (Country held : account.policies.countries) {
                if (held.ucmId == country.ucmId) {
                    held.t1 = country.t1;
                    held.t2 = country.t2;
                }
            }
        }
        return "success";
    }

    private static boolean before(String t1, String t2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME);
            format.setLenient(false);
            return format.parse(t1).before(format.parse(t2));
        } catch (ParseException e) {
            return false;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
