/*
 * Looks up a stored account by user name to return its secret, counter or OTP type, and builds an
 * HMAC-SHA1 signer from a Base32 secret. Each lookup goes through findUser, which reads every
 * credential from DatabaseHandler and takes the first whose userxml matches. getSigningOracle is
 * static and needs no database; OtpsAdapter uses it to compute codes.
 */
package com.velvaza.googleauthenticator;

import android.content.Context;

import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Credentials;

import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the otpauth accounts that HandleXMLData stores in the app's credentials table: the user
 * is the userxml column, the secret the seed, the counter the counter column, and the type is
 * kept in li as "type name = TOTP value = 0".
 */
public class AccountDb {
    public static final Integer DEFAULT_HOTP_COUNTER = 0;
    private static final String TYPE_NAME_PREFIX = "type name = ";
    private static final String TYPE_VALUE_PREFIX = " value = ";
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    private Context context;

    /**
     * getType matches only the constant's name; the number is never read from li.
     */
    public enum OtpType {
        TOTP(0),
        HOTP(1);

        public final Integer value;

        OtpType(Integer value) {
            this.value = value;
        }
    }

    public AccountDb(Context context) {
        this.context = context;
    }

    /**
     * An HMAC-SHA1 Mac keyed with the Base32-decoded secret, or null when the secret is not valid
     * Base32 (spaces, dashes and trailing '=' are ignored, letters in any case).
     */
    public static Mac getSigningOracle(String secret) {
        // A null secret throws inside decodeBase32 and is caught, so it also yields null.
        try {
            byte[] key = decodeBase32(secret);
            // Empty keys are rejected here because SecretKeySpec refuses a zero-length key; a
            // single-character secret decodes to zero bytes.
            if (key == null || key.length == 0) {
                return null;
            }
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(key, HMAC_ALGORITHM));
            return mac;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSecret(String user) {
        Credentials credentials = findUser(user);
        return credentials == null ? null : credentials.getSeed();
    }

    public Integer getCounter(String user) {
        Credentials credentials = findUser(user);
        return credentials == null ? null : credentials.getCounter();
    }

    public OtpType getType(String user) {
        Credentials credentials = findUser(user);
        if (credentials == null || credentials.getLi() == null) {
            return null;
        }
        String li = credentials.getLi();
        // For li "type name = TOTP value = 0", start lands after the prefix and end at " value =
        // ", giving "TOTP"; with no value part the rest of the string is taken.
        int start = li.indexOf(TYPE_NAME_PREFIX);
        if (start == -1) {
            return null;
        }
        start += TYPE_NAME_PREFIX.length();
        int end = li.indexOf(TYPE_VALUE_PREFIX, start);
        String name = (end == -1 ? li.substring(start) : li.substring(start, end)).trim();
        // Exact, case-sensitive match, so "totp" gives null.
        for (OtpType type : OtpType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private Credentials findUser(String user) {
        if (user == null) {
            return null;
        }
        // The whole table is read on every lookup; matching ignores case and the first hit wins.
        ArrayList<Credentials> list = DatabaseHandler.getInstance(context).getAllCred();
        for (int i = 0; i < list.size(); i++) {
            Credentials credentials = list.get(i);
            if (credentials.getUserxml() != null && credentials.getUserxml().equalsIgnoreCase(user)) {
                return credentials;
            }
        }
        return null;
    }

    private static byte[] decodeBase32(String secret) {
        String text = secret.replace(" ", "").replace("-", "").toUpperCase(Locale.US);
        while (text.endsWith("=")) {
            text = text.substring(0, text.length() - 1);
        }
        // Each character carries 5 bits and leftover bits that do not fill a byte are dropped: 10
        // characters give 50 bits, so 6 bytes.
        byte[] output = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bitsLeft = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = BASE32_ALPHABET.indexOf(text.charAt(i));
            if (value == -1) {
                return null;
            }
            // Bits shifted out of the int are never needed, since only the low bitsLeft bits (at
            // most 12) are read. For "MY", 12 then 24 give 408 with 10 bits, and 408 >> 2 = 102 is
            // the one output byte.
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                output[index++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return output;
    }
}
