// A stand-in for the organisation's authentication server, for tests and the start command: its state.
package authserver;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** What the server knows, loaded from the data file and changed by the requests it answers. */
public final class State {
    public String organisation;
    public String domain;
    /** The application ActivityForm picks by name (the reply's "nic_app"). */
    public String nicApp;
    public List<Application> applications = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Licence> licences = new ArrayList<>();

    public static final class Application {
        public int appId;
        public String name;
    }

    public static final class User {
        public String username;
        public String password;
        public String mobile;
    }

    /** One user's token for one application. */
    public static final class Licence {
        public String key;
        /** What a user types in GenricActivity or a generic QR code carries. */
        public String activationKey;
        public String username;
        public int appId;
        /** The Base32 seed of the time-based codes, and their period in seconds. */
        public String seed;
        public int counter;
        /** yyyy-MM-dd */
        public String reprovisioningDate;
        /** The device that activated it, null while free. */
        public String usedBy;
        /** The code last sent by SMS for it. */
        public String pendingOtp;

        public long daysLeft() {
            return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(reprovisioningDate));
        }
    }

    static State load(Path file) throws IOException {
        return AuthServer.read(file, State.class);
    }

    public synchronized User user(String username) {
        for (User user : users) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Application application(int appId) {
        for (Application application : applications) {
            if (application.appId == appId) {
                return application;
            }
        }
        return null;
    }

    public synchronized Licence licence(String key) {
        for (Licence licence : licences) {
            if (licence.key.equals(key)) {
                return licence;
            }
        }
        return null;
    }

    public synchronized Licence licenceByActivationKey(String activationKey) {
        for (Licence licence : licences) {
            if (licence.activationKey.equals(activationKey)) {
                return licence;
            }
        }
        return null;
    }

    public synchronized Licence licenceOf(String username, int appId) {
        for (Licence licence : licences) {
            if (licence.username.equalsIgnoreCase(username) && licence.appId == appId) {
                return licence;
            }
        }
        return null;
    }
}
