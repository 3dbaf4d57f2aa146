// A stand-in for the organisation's authentication server, for tests and the start command: its state.
package authserver;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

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
        return first(users, user -> user.username.equalsIgnoreCase(username));
    }

    public synchronized Application application(int appId) {
        return first(applications, application -> application.appId == appId);
    }

    public synchronized Licence licence(String key) {
        return first(licences, licence -> licence.key.equals(key));
    }

    public synchronized Licence licenceByActivationKey(String activationKey) {
        return first(licences, licence -> licence.activationKey.equals(activationKey));
    }

    public synchronized Licence licenceOf(String username, int appId) {
        return first(licences, licence -> licence.username.equalsIgnoreCase(username) && licence.appId == appId);
    }

    private static <T> T first(List<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }
}
