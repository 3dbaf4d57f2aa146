/*
 * Keeps authenticator credentials and a push-request log in a local SQLite database, and carries
 * older database layouts forward to the current one. Credential rows are written through
 * ContentValues and read back by column position. Normal reads and writes pass the seed column
 * through CryptLib with a key from app resources: it is encrypted on the way in and decrypted on
 * the way out. onUpgrade runs version steps in order, copying credential rows out of the old
 * table, creating the new layout under the same name and reinserting them. The static context set
 * by the constructor is shared by the migration helpers, the seed key lookup and getRecord. Log
 * rows are added by insertLogs, listed by getLogsList and have their result changed by update.
 */
package com.velvaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.model.CredentialOldModel;
import com.velvaza.model.Credentials;
import com.velvaza.model.Logs;
import com.velvaza.utils.ErrorLogger;
import com.velvaza.utils.Utilities;
import com.velvaza.utils.encryption.CryptLib;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so onCreate and onUpgrade run on the first open that needs them, not
 * on construction.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; changing it would open a different, empty database
     * instead of the existing one.
     */
    private static final String DATABASE_NAME = "AuthPush";
    private static final String KEY_ID = "id";
    private static final String UNAME = "user_name";
    private static final String APP = "application_name";
    private static final String ORG = "organization";
    private static final String ORGNL_TIME = "datetime";
    private static final String IP = "ipaddress";
    private static final String LOC = "location";
    private static final String RAN_KEY = "ran_key";
    private static final String APP_ID = "app_id";
    private static final String RESULT = "result";
    private static final String FORMATEDATE = "format_date";
    private static final String PUSH_QUERY = "push_query";
    private static final String TIME_STAMP ="time_stamp";
    private static final String DOMAIN_NAME ="domainname";
    /**
     * Log table name, used by the schema strings, the version 1 migration and every log query
     * below.
     */
    protected static final String TABLE_LOGS = "logDetails";

    /**
     * Shared by all instances. Each constructor call overwrites it, so the migration helpers, the
     * seed key lookup and getRecord use the context of whichever handler was created last.
     */
    public static Context context;
    /**
     * Set to the newest handler by getInstance; no code in this class reads it back.
     */
    public static DatabaseHandler databaseHandler;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so each
     * new layout needs its own oldVersion step there.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String CRED_TABLENAME = "credentials";

    private static final String CRED_AUTOID = "autoid";
    private static final String CRED_appIp = "appIp";
    private static final String CRED_appPort = "appPort";
    private static final String CRED_counter = "counter";
    private static final String CRED_passWd = "passWd";
    private static final String CRED_publicKey = "publicKey";
    private static final String CRED_pushIp = "pushIp";
    private static final String CRED_pushPort = "pushPort";
    private static final String CRED_secureFlagint = "secureFlagint";
    private static final String CRED_usrName = "usrName";
    private static final String CRED_appId = "appId";
    private static final String CRED_application = "application";
    private static final String CRED_c = "c";
    private static final String CRED_ipAddress = "ipAddress";
    private static final String CRED_li = "li";
    private static final String CRED_licenseKey = "licenseKey";
    private static String CRED_ntpoffset = "ntpoffset";
    private static final String CRED_organisation = "organisation";
    private static final String CRED_pi = "pi";
    private static final String CRED_port = "port";
    private static final String CRED_secureFlag = "secureFlag";
    private static final String CRED_seed = "seed";
    private static final String CRED_userxml = "userxml";
    private static final String CRED_device = "device";
    private static final String CRED_POPFLAG = "popflag";

    /**
     * Holds whatever getRecord last returned, null included.
     */
    private Credentials record;

    /**
     * Layout without the popflag column, 25 columns in all. Only the version 1 step of onUpgrade
     * creates it, and the three-argument insertRecord, which writes no popflag, fills it.
     */
    String CreateTableQuery = "CREATE TABLE "
            + CRED_TABLENAME + "("
            + CRED_AUTOID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CRED_appIp + " TEXT,"
            + CRED_appPort + " TEXT,"
            + CRED_counter + " INTEGER,"
            + CRED_passWd + " TEXT,"
            + CRED_publicKey + " TEXT,"
            + CRED_pushIp + " TEXT,"
            + CRED_pushPort + " TEXT,"
            + CRED_secureFlagint + " INTEGER,"
            + CRED_usrName + " TEXT,"
            + CRED_appId + " TEXT,"
            + CRED_application + " TEXT,"
            + CRED_c + " TEXT,"
            + CRED_ipAddress + " TEXT,"
            + CRED_li + " TEXT,"
            + CRED_licenseKey + " TEXT,"
            + CRED_ntpoffset + " LONG,"
            + CRED_organisation + " TEXT,"
            + CRED_pi + " TEXT,"
            + CRED_port + " TEXT,"
            + CRED_secureFlag + " TEXT,"
            + CRED_seed + " TEXT,"
            + CRED_userxml + " TEXT,"
            + CRED_device + " TEXT,"
            + DOMAIN_NAME + " TEXT" + ");";

    /**
     * Current credentials layout with 26 columns. getAllCred and getAllCredforVersion3 read rows
     * by position, so this order must match their indexes: autoid is 0, seed is 21, domainname is
     * 24 and popflag is 25.
     */
    String CreateTableQuery2 = "CREATE TABLE "
            + CRED_TABLENAME + "("
            + CRED_AUTOID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CRED_appIp + " TEXT,"
            + CRED_appPort + " TEXT,"
            + CRED_counter + " INTEGER,"
            + CRED_passWd + " TEXT,"
            + CRED_publicKey + " TEXT,"
            + CRED_pushIp + " TEXT,"
            + CRED_pushPort + " TEXT,"
            + CRED_secureFlagint + " INTEGER,"
            + CRED_usrName + " TEXT,"
            + CRED_appId + " TEXT,"
            + CRED_application + " TEXT,"
            + CRED_c + " TEXT,"
            + CRED_ipAddress + " TEXT,"
            + CRED_li + " TEXT,"
            + CRED_licenseKey + " TEXT,"
            + CRED_ntpoffset + " LONG,"
            + CRED_organisation + " TEXT,"
            + CRED_pi + " TEXT,"
            + CRED_port + " TEXT,"
            + CRED_secureFlag + " TEXT,"
            + CRED_seed + " TEXT,"
            + CRED_userxml + " TEXT,"
            + CRED_device + " TEXT,"
            + DOMAIN_NAME + " TEXT,"
            + CRED_POPFLAG + " TEXT" + ");";

    /**
     * time_stamp holds epoch milliseconds. Its type name LONG gives the column numeric affinity in
     * SQLite, so the text values that insertLogs binds are stored as numbers and range queries
     * compare them numerically.
     */
    String LOGS_TABLE = "CREATE TABLE " + TABLE_LOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + UNAME + " TEXT," + APP + " TEXT," + ORG + " TEXT," + ORGNL_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP" + "," + IP + " TEXT," + RAN_KEY + " TEXT," + APP_ID + " TEXT," + LOC + " TEXT," + RESULT + " INTEGER," + FORMATEDATE + " TEXT," + PUSH_QUERY + " TEXT," + TIME_STAMP + " LONG);";

    public static DatabaseHandler getInstance(Context context)
    {
        // A new handler is built on every call rather than reusing databaseHandler, and the shared
        // context is replaced each time.
        DatabaseHandler.context = context;
        databaseHandler = new DatabaseHandler(context);
        return databaseHandler;
    }

    public DatabaseHandler(Context context) {
        // Passing DATABASE_VERSION makes the first open call onCreate on a new install, or
        // onUpgrade when the file on disk has a lower version.
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
        DatabaseHandler.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install gets the current layout directly, so none of the onUpgrade steps ever
        // apply to it.
        db.execSQL(CreateTableQuery2);
        db.execSQL(LOGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 step. The old table uses other column names, so it is renamed to temp, which
        // getOldRecord reads by those names, before the new layout takes the credentials name.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + CRED_TABLENAME + " RENAME TO " + "temp;");
            db.execSQL(CreateTableQuery);

            // At most one old credential is carried over: the last row of temp. The value is null
            // when temp is empty or reading it failed, and then nothing is inserted.
            CredentialOldModel credentials = getOldRecord(db);
            if(credentials != null) {
                insertOldModelLogic(credentials, db);
            }

            // temp is dropped once its row is reinserted, so anything not copied by this point is
            // lost.
            db.execSQL("DROP TABLE " + "temp;");

            db.execSQL("ALTER TABLE " + TABLE_LOGS + " RENAME TO " + "temp1;");
            // Rebuilds the log table with an INTEGER time_stamp. The INSERT with SELECT * that
            // follows needs the old table to have the same column count and order.
            db.execSQL("CREATE TABLE " + TABLE_LOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + UNAME + " TEXT," + APP + " TEXT," + ORG + " TEXT," + ORGNL_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP" + "," + IP + " TEXT," + RAN_KEY + " TEXT," + APP_ID + " TEXT," + LOC + " TEXT," + RESULT + " INTEGER," + FORMATEDATE + " TEXT," + PUSH_QUERY + " TEXT," + TIME_STAMP + " INTEGER);");
            db.execSQL("INSERT INTO " + TABLE_LOGS + " SELECT * FROM " + "temp1;");
            db.execSQL("DROP TABLE " + "temp1;");
        }

        // Version 2 step. Rows are read before the rename because getAllCredforVersion2 queries
        // the table under its credentials name.
        if (oldVersion < 3) {
            ArrayList<Credentials> credentials = getAllCredforVersion2(db);

            db.execSQL("ALTER TABLE " + CRED_TABLENAME + " RENAME TO " + "temp3;");
            // The recreated table adds the popflag column, which insertOldModelLogic2 fills.
            db.execSQL(CreateTableQuery2);

            // The list is never null, so this check always passes. An empty list simply inserts
            // nothing.
            if(credentials != null) {
                insertOldModelLogic2(credentials, db);
            }

            db.execSQL("DROP TABLE " + "temp3;");
        }

        // Version 3 step. The layout stays the same; the rows are rewritten so that their seeds
        // become encrypted. The temp3 name is free again because the previous step dropped it.
        // Upgrading from version 1 runs all three steps in turn, so a seed stays plain through the
        // first two and is encrypted exactly once here.
        if (oldVersion < 4) {
            ArrayList<Credentials> credentials = getAllCredforVersion3(db);

            db.execSQL("ALTER TABLE " + CRED_TABLENAME + " RENAME TO " + "temp3;");
            db.execSQL(CreateTableQuery2);

            if(credentials != null) {
                insertOldModelLogic3(credentials, db);
            }

            db.execSQL("DROP TABLE " + "temp3;");

        }

        // This runs after every upgrade, whatever oldVersion was. All existing log rows, including
        // those copied at the version 1 step, are discarded, and the table is recreated from
        // LOGS_TABLE.
        db.execSQL("DROP TABLE IF EXISTS " + "'" + TABLE_LOGS + "'");
        db.execSQL(LOGS_TABLE);
    }

    /**
     * Reads the version 3 layout by position from the live credentials table, so it must run
     * before that table is renamed. Seeds are returned exactly as stored, with no decryption.
     */
    private ArrayList<Credentials> getAllCredforVersion3(SQLiteDatabase db) {
        ArrayList<Credentials> tableList = new ArrayList<>();
        Cursor cursor = null;
        Credentials credentials;
        cursor = db.rawQuery("SELECT * FROM " + CRED_TABLENAME, null);
        while (cursor.moveToNext()) {

            credentials = new Credentials();

            credentials.setAutoid(cursor.getInt(0));
            credentials.setAppIp(cursor.getString(1));
            credentials.setAppPort(cursor.getString(2));
            credentials.setCounter(cursor.getInt(3));
            credentials.setPassWd(cursor.getString(4));
            credentials.setPublicKey(cursor.getString(5));
            credentials.setPushIp(cursor.getString(6));
            credentials.setPushPort(cursor.getString(7));
            credentials.setSecureFlagint(cursor.getInt(8));
            credentials.setUsrName(cursor.getString(9));
            credentials.setAppId(cursor.getString(10));
            credentials.setApplication(cursor.getString(11));
            credentials.setC(cursor.getString(12));
            credentials.setIpAddress(cursor.getString(13));
            credentials.setLi(cursor.getString(14));
            credentials.setLicenseKey(cursor.getString(15));
            credentials.setNtpoffset(cursor.getLong(16));
            credentials.setOrganisation(cursor.getString(17));
            credentials.setPi(cursor.getString(18));
            credentials.setPort(cursor.getString(19));
            credentials.setSecureFlag(cursor.getString(20));
            credentials.setSeed(cursor.getString(21));
            credentials.setUserxml(cursor.getString(22));
            credentials.setDevice(cursor.getString(23));
            credentials.setDomainName(cursor.getString(24));
            try {
                // If a row has no index 25, getString throws. The record then keeps popFlag unset
                // instead of aborting the upgrade.
                credentials.setPopFlag(cursor.getString(25));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            tableList.add(credentials);

        }
        // Only the cursor is closed here. db belongs to SQLiteOpenHelper during the upgrade and
        // must stay open for the steps that follow.
        cursor.close();
        return tableList;
    }

    /**
     * Encrypts each seed with CryptLib and the resource key, then inserts through
     * insertRecordVersion2. That method stores the seed as given and keeps popflag, which leaves
     * the row in the form that getAllCred decrypts.
     */
    private void insertOldModelLogic3(ArrayList<Credentials> credentialsList, SQLiteDatabase db) {
        for(int i= 0 ; i < credentialsList.size();i++){
            try {
                Credentials credentials = credentialsList.get(i);

                CryptLib cryptLib = new CryptLib();
                String encryptedSeed = cryptLib.encrypt(credentials.getSeed(), context.getString(R.string.key));

                credentials.setSeed(encryptedSeed);

                insertRecordVersion2(context, credentials, db);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getUserName(Context context) {
        // These preference readers use the "My_Pref" file in private mode (0) and return "" when a
        // key is absent. insertOldModelLogic relies on them for fields that the version 1 table
        // never had.
        return context.getSharedPreferences("My_Pref", 0).getString("usrName","");
    }

    public String getAppName(Context context) {
        return context.getSharedPreferences("My_Pref", 0).getString("app_name","");
    }

    public String getOrgName(Context context) {
        return context.getSharedPreferences("My_Pref", 0).getString("org_name","");
    }

    public String getLi(Context context) {
        return context.getSharedPreferences("My_Pref", 0).getString("li","");
    }

    public String getPi(Context context) {
        // Both branches give the same result as the stored value, so a missing key and an empty
        // stored value both come back as "".
        String pi = context.getSharedPreferences("My_Pref", 0).getString("pi","");
        if (!pi.isEmpty())
        {
            return pi;
        }
        else
        {
            return "";
        }
    }

    public String getAppId(Context context) {
        return context.getSharedPreferences("My_Pref", 0).getString("AppId","");
    }
    public static Long getNTPOffset(Context context){
        // Returns 0 when no offset has been stored.
        return context.getSharedPreferences("My_Pref", 0).getLong("Offset", 0L);
    }

    /**
     * Rebuilds each version 2 row as a fresh Credentials, so its autoid is dropped and the new
     * table assigns another one.
     */
    private void insertOldModelLogic2(ArrayList<Credentials> credentialsList, SQLiteDatabase db) {
        for(int i=0;i<credentialsList.size();i++){
            try {
                Credentials credentialss = credentialsList.get(i);


                // userxml is used for both usrName and userxml in the new row. The old usrName
                // column is not carried over.
                String userxml = credentialss.getUserxml();
                String passWd = credentialss.getPassWd();
                String publicKey = credentialss.getPublicKey();
                String appIp = credentialss.getAppIp();
                String appPort = credentialss.getAppPort();
                String pushIp = credentialss.getPushIp();
                String pushPort = credentialss.getPushPort();
                int secureFlag = credentialss.getSecureFlag();
                String seed = credentialss.getSeed();
                int counter = credentialss.getCounter();
                // The device id is fetched again from the running app rather than copied from the
                // old row.
                String device = MyApplication.getInstance().getDeviceId(context);

                String appName = credentialss.getApplication();
                String orgName = credentialss.getOrganisation();
                String li = credentialss.getLi();
                String pi = credentialss.getPi();
                String appId = credentialss.getAppId();
                Long ntpOffset = credentialss.getNtpoffset();
                String licenseKey = credentialss.getLicenseKey();

                Credentials credentials =new Credentials();

                credentials.setAppIp(appIp);
                credentials.setAppPort(appPort);
                credentials.setCounter(counter);
                credentials.setPassWd(passWd);
                credentials.setPublicKey(publicKey);
                credentials.setPushIp(pushIp);
                credentials.setPushPort(pushPort);
                credentials.setSecureFlagint(secureFlag);
                credentials.setUsrName(userxml);
                credentials.setAppId(appId);
                credentials.setUserxml(userxml);
                credentials.setApplication(appName);
                // c and secureFlag are text copies of the numbers; a counter of 12 becomes "12".
                // ipAddress and port repeat appIp and appPort.
                credentials.setC("" + counter);
                credentials.setIpAddress(appIp);
                credentials.setLi(li);
                credentials.setLicenseKey(licenseKey);
                credentials.setNtpoffset(ntpOffset);
                credentials.setOrganisation(orgName);
                credentials.setPi(pi);
                credentials.setPort(appPort);
                credentials.setSecureFlag(""+secureFlag);
                credentials.setSeed(seed);
                credentials.setDevice(device);
                credentials.setDomainName("");
                // Every row migrated by this step starts with popflag "1" and an empty domain
                // name.
                credentials.setPopFlag("1");

                insertRecordVersion2(context, credentials, db);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes into the caller's database without closing it and without encrypting the seed. It
     * writes popflag, so it needs the version 3 layout or later. db.insert reports failure by
     * returning -1 rather than throwing, so only an exception makes this return false.
     */
    private boolean insertRecordVersion2(Context context, Credentials credentials, SQLiteDatabase db){

        try{
            ContentValues values = new ContentValues();
            values.put(CRED_appIp, credentials.getAppIp());
            values.put(CRED_appPort, credentials.getAppPort());
            values.put(CRED_counter, credentials.getCounter());
            values.put(CRED_passWd, credentials.getPassWd());
            values.put(CRED_publicKey, credentials.getPublicKey());
            values.put(CRED_pushIp, credentials.getPushIp());
            values.put(CRED_pushPort, credentials.getPushPort());
            values.put(CRED_secureFlagint, credentials.getSecureFlagint());
            values.put(CRED_usrName, credentials.getUsrName());
            values.put(CRED_appId, credentials.getAppId());
            values.put(CRED_application, credentials.getApplication());
            values.put(CRED_c, credentials.getC());
            values.put(CRED_ipAddress, credentials.getIpAddress());
            values.put(CRED_li, credentials.getLi());
            values.put(CRED_licenseKey, credentials.getLicenseKey());
            values.put(CRED_ntpoffset, credentials.getNtpoffset());
            values.put(CRED_organisation ,credentials.getOrganisation());
            values.put(CRED_pi, credentials.getPi());
            values.put(CRED_port, credentials.getPort());
            values.put(CRED_secureFlag, credentials.getSecureFlag());
            values. put(CRED_seed, credentials.getSeed());
            values.put(CRED_userxml, credentials.getUserxml());
            values.put(CRED_device, credentials.getDevice());
            values. put(DOMAIN_NAME, credentials.getDomainName());
            values.put(CRED_POPFLAG, credentials.getPopFlag());

            db.insert(CRED_TABLENAME, null, values);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the version 2 layout by position: 25 columns, with no popflag. It queries the
     * credentials table by name, so it must run before the rename in onUpgrade.
     */
    private ArrayList<Credentials> getAllCredforVersion2(SQLiteDatabase db) {
        ArrayList<Credentials> tableList = new ArrayList<>();
        Cursor cursor = null;
        Credentials credentials;
        cursor = db.rawQuery("SELECT * FROM " + CRED_TABLENAME, null);
        while (cursor.moveToNext()) {

            credentials = new Credentials();

            credentials.setAutoid(cursor.getInt(0));
            credentials.setAppIp(cursor.getString(1));
            credentials.setAppPort(cursor.getString(2));
            credentials.setCounter(cursor.getInt(3));
            credentials.setPassWd(cursor.getString(4));
            credentials.setPublicKey(cursor.getString(5));
            credentials.setPushIp(cursor.getString(6));
            credentials.setPushPort(cursor.getString(7));
            credentials.setSecureFlagint(cursor.getInt(8));
            credentials.setUsrName(cursor.getString(9));
            credentials.setAppId(cursor.getString(10));
            credentials.setApplication(cursor.getString(11));
            credentials.setC(cursor.getString(12));
            credentials.setIpAddress(cursor.getString(13));
            credentials.setLi(cursor.getString(14));
            credentials.setLicenseKey(cursor.getString(15));
            credentials.setNtpoffset(cursor.getLong(16));
            credentials.setOrganisation(cursor.getString(17));
            credentials.setPi(cursor.getString(18));
            credentials.setPort(cursor.getString(19));
            credentials.setSecureFlag(cursor.getString(20));
            credentials.setSeed(cursor.getString(21));
            credentials.setUserxml(cursor.getString(22));
            credentials.setDevice(cursor.getString(23));
            credentials. setDomainName(cursor.getString(24));

            tableList.add(credentials);

        }
        cursor.close();
        return tableList;
    }

    /**
     * Builds a current-layout record from the single version 1 row, taking the fields that row
     * lacks from shared preferences.
     */
    public void insertOldModelLogic(CredentialOldModel credentials, SQLiteDatabase db) {

        // The user name comes from preferences, not from the old row's uname column, which
        // getOldRecord reads but this method does not use.
        String userName = getUserName(context);
        String passWd = credentials.getPassWd();
        String publicKey = credentials.getPublicKey();
        String appIp = credentials.getAppIp();
        String appPort = credentials.getAppPort();
        String pushIp = credentials.getPushIp();
        String pushPort = credentials.getPushPort();
        int secureFlag = credentials.getSecureFlag();
        String seed = credentials.getSeed();
        int counter = credentials.getCounter();
        // As in the version 2 step, the device id comes from the running app.
        String device = MyApplication.getInstance().getDeviceId(context);

        String appName = getAppName(context);
        String orgName = getOrgName(context);
        String li = getLi(context);
        String pi = getPi(context);
        String appId = getAppId(context);
        Long ntpOffset = getNTPOffset(context);


        Credentials credentialss = new Credentials();

        credentialss.setAppIp(appIp);
        credentialss.setAppPort(appPort);
        credentialss.setCounter(counter);
        credentialss.setPassWd(passWd);
        credentialss.setPublicKey(publicKey);
        credentialss.setPushIp(pushIp);
        credentialss.setPushPort(pushPort);
        credentialss.setSecureFlagint(secureFlag);
        credentialss.setUsrName(userName);
        credentialss.setAppId(appId);
        credentialss.setUserxml(userName);
        credentialss.setApplication(appName);
        credentialss.setC("" + counter);
        credentialss.setIpAddress(appIp);
        credentialss.setLi(li);
        // The version 1 row had no license key, so an empty one is stored.
        credentialss.setLicenseKey("");
        credentialss.setNtpoffset(ntpOffset);
        credentialss.setOrganisation(orgName);
        credentialss.setPi(pi);
        credentialss.setPort(appPort);
        credentialss.setSecureFlag(""+secureFlag);
        credentialss.setSeed(seed);
        credentialss.setDevice(device);
        credentialss.setDomainName("");
        // The three-argument insertRecord matches CreateTableQuery: it writes no popflag and
        // leaves the seed plain until the version 3 step encrypts it.
        insertRecord(context, credentialss, db);
    }

    /**
     * For use outside upgrades. It opens the helper's writable database, encrypts the seed with
     * the resource key before storing it, and closes the database afterwards, so the caller must
     * pass a plain seed.
     */
    public boolean insertRecord(Context context, Credentials credentials) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(CRED_appIp, credentials.getAppIp());
            values.put(CRED_appPort, credentials.getAppPort());
            values.put(CRED_counter, credentials.getCounter());
            values.put(CRED_passWd, credentials.getPassWd());
            values.put(CRED_publicKey, credentials.getPublicKey());
            values.put(CRED_pushIp, credentials.getPushIp());
            values.put(CRED_pushPort, credentials.getPushPort());
            values.put(CRED_secureFlagint, credentials.getSecureFlagint());
            values.put(CRED_usrName, credentials.getUsrName());
            values.put(CRED_appId, credentials.getAppId());
            values.put(CRED_application, credentials.getApplication());
            values.put(CRED_c, credentials.getC());
            values.put(CRED_ipAddress, credentials.getIpAddress());
            values.put(CRED_li, credentials.getLi());
            values.put(CRED_licenseKey, credentials.getLicenseKey());
            values.put(CRED_ntpoffset, credentials.getNtpoffset());
            values.put(CRED_organisation, credentials.getOrganisation());
            values.put(CRED_pi, credentials.getPi());
            values.put(CRED_port, credentials.getPort());
            values.put(CRED_secureFlag, credentials.getSecureFlag());

            CryptLib cryptLib = new CryptLib();
            String encryptedSeed = cryptLib.encrypt(credentials.getSeed(), context.getString(R.string.key));

            values.put(CRED_seed, encryptedSeed);
            values.put(CRED_userxml, credentials.getUserxml());
            values.put(CRED_device, credentials.getDevice());
            values.put(DOMAIN_NAME, credentials.getDomainName());
            values.put(CRED_POPFLAG, credentials.getPopFlag());

            db.insert(CRED_TABLENAME, null, values);
            // Closing here means the next helper call reopens the database.
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used by the version 1 migration. It writes into the caller's open database, stores the seed
     * as given, and sets no popflag, matching the CreateTableQuery layout.
     */
    public boolean insertRecord(Context context, Credentials credentials, SQLiteDatabase db) {

        try{
            ContentValues values = new ContentValues();
            values.put(CRED_appIp, credentials.getAppIp());
            values.put(CRED_appPort, credentials.getAppPort());
            values.put(CRED_counter, credentials.getCounter());
            values.put(CRED_passWd, credentials.getPassWd());
            values.put(CRED_publicKey, credentials.getPublicKey());
            values.put(CRED_pushIp, credentials.getPushIp());
            values.put(CRED_pushPort, credentials.getPushPort());
            values.put(CRED_secureFlagint, credentials.getSecureFlagint());
            values.put(CRED_usrName, credentials.getUsrName());
            values.put(CRED_appId, credentials.getAppId());
            values.put(CRED_application, credentials.getApplication());
            values.put(CRED_c, credentials.getC());
            values.put(CRED_ipAddress, credentials.getIpAddress());
            values.put(CRED_li, credentials.getLi());
            values.put(CRED_licenseKey, credentials.getLicenseKey());
            values.put(CRED_ntpoffset, credentials.getNtpoffset());
            values.put(CRED_organisation ,credentials.getOrganisation());
            values.put(CRED_pi, credentials.getPi());
            values.put(CRED_port, credentials.getPort());
            values.put(CRED_secureFlag, credentials.getSecureFlag());
            values. put(CRED_seed, credentials.getSeed());
            values.put(CRED_userxml, credentials.getUserxml());
            values.put(CRED_device, credentials.getDevice());
            values. put(DOMAIN_NAME, credentials.getDomainName());

            db.insert(CRED_TABLENAME, null, values);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads every credential by column position and decrypts the seed at index 21. It returns an
     * empty list when the table has no rows.
     */
    public ArrayList<Credentials> getAllCred() {
        ArrayList<Credentials> tableList = new ArrayList<>();
        Cursor cursor = null;
        Credentials credentials;
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.rawQuery("SELECT * FROM " + CRED_TABLENAME, null);
        while (cursor.moveToNext()) {
            // Each row has its own try, so a row that fails, for example because its seed does not
            // decrypt, is left out of the list while the other rows are still returned.
            try {
                credentials = new Credentials();

                credentials.setAutoid(cursor.getInt(0));
                credentials.setAppIp(cursor.getString(1));
                credentials.setAppPort(cursor.getString(2));
                credentials.setCounter(cursor.getInt(3));
                credentials.setPassWd(cursor.getString(4));
                credentials.setPublicKey(cursor.getString(5));
                credentials.setPushIp(cursor.getString(6));
                credentials.setPushPort(cursor.getString(7));
                credentials.setSecureFlagint(cursor.getInt(8));
                credentials.setUsrName(cursor.getString(9));
                credentials.setAppId(cursor.getString(10));
                credentials.setApplication(cursor.getString(11));
                credentials.setC(cursor.getString(12));
                credentials.setIpAddress(cursor.getString(13));
                credentials.setLi(cursor.getString(14));
                credentials.setLicenseKey(cursor.getString(15));
                credentials.setNtpoffset(cursor.getLong(16));
                credentials.setOrganisation(cursor.getString(17));
                credentials.setPi(cursor.getString(18));
                credentials.setPort(cursor.getString(19));
                credentials.setSecureFlag(cursor.getString(20));

                CryptLib cryptLib = new CryptLib();
                String decryptedSeed = cryptLib.decrypt(cursor.getString(21), context.getString(R.string.key));

                credentials.setSeed(decryptedSeed);
                credentials.setUserxml(cursor.getString(22));
                credentials.setDevice(cursor.getString(23));
                credentials.setDomainName(cursor.getString(24));
                try {
                    // A failure reading popflag is caught on its own, so the row is still kept
                    // with popFlag unset.
                    credentials.setPopFlag(cursor.getString(25));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                tableList.add(credentials);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // Closes the helper's shared connection; later calls reopen it.
        db.close();
        return tableList;

    }

    public void delete(Credentials credentials) {

        SQLiteDatabase db = getWritableDatabase();
        // Matches rows on autoid. An id with no row deletes nothing and raises no error.
        db.delete(CRED_TABLENAME, CRED_AUTOID + "=" + credentials.getAutoid(), null);
        db.close();
    }

    public Credentials getRecord() {

        Credentials credentials = null;
        // getAllCred serves only as an emptiness check here, though it still decrypts every row.
        // The record actually returned comes from MyApplication.
        ArrayList<Credentials> credentialList = getAllCred();
        if (credentialList != null && credentialList.size() > 0) {
            credentials = MyApplication.getInstance().getCurrentCredentials(context);
        }
        // record becomes null when the table is empty or no row could be read.
        record=credentials;
        return record;
    }


    /**
     * autoId is matched against the autoid column. The seed is stored as given, unlike in
     * upDateCred. Because getAllCred decrypts this column, the value must already be in encrypted
     * form. Returns true only when at least one row changed.
     */
    public boolean upDateSeed(String seed, int autoId) {


        // Stays false unless the update below reports at least one changed row.
        boolean isUpdated = false;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            int rowsAffected;
            // If the helper's database is not open, the same file is opened directly by name in
            // private mode.
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(
                        DATABASE_NAME, context.MODE_PRIVATE, null);
            }

            ContentValues values = new ContentValues();
            values.put(CRED_seed, seed);

            // The autoid filter is built from an int, so it can only match on that number. No
            // match gives 0 rows and a false result.
            rowsAffected = db.update(CRED_TABLENAME, values, CRED_AUTOID + "=" + autoId, null);
            if (rowsAffected > 0)
                isUpdated = true;

            // Logs the affected row count at error level, whether or not a row changed.
            Log.e("rowsEffected", "" + rowsAffected);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Overwrites every column of the row whose autoid equals autoId, encrypting the seed
     * on the way in. Returns true only when a row changed.
     */
    public boolean upDateCred(Credentials credentials, int autoId) {

        // Stays false unless the update below changes a row; any exception also leaves it false.
        boolean isUpdated = false;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            int rowsAffected;
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(
                        DATABASE_NAME, context.MODE_PRIVATE, null);
            }

            // Every column except autoid is overwritten, popflag included, so any field left null
            // in credentials is written as null.
            ContentValues values = new ContentValues();

            values.put(CRED_appIp, credentials.getAppIp());
            values.put(CRED_appPort, credentials.getAppPort());
            values.put(CRED_counter, credentials.getCounter());
            values.put(CRED_passWd, credentials.getPassWd());
            values.put(CRED_publicKey, credentials.getPublicKey());
            values.put(CRED_pushIp, credentials.getPushIp());
            values.put(CRED_pushPort, credentials.getPushPort());
            values.put(CRED_secureFlagint, credentials.getSecureFlagint());
            values.put(CRED_usrName, credentials.getUsrName());
            values.put(CRED_appId, credentials.getAppId());
            values.put(CRED_application, credentials.getApplication());
            values.put(CRED_c, credentials.getC());
            values.put(CRED_ipAddress, credentials.getIpAddress());
            values.put(CRED_li, credentials.getLi());
            values.put(CRED_licenseKey, credentials.getLicenseKey());
            values.put(CRED_ntpoffset, credentials.getNtpoffset());
            values.put(CRED_organisation, credentials.getOrganisation());
            values.put(CRED_pi, credentials.getPi());
            values.put(CRED_port, credentials.getPort());
            values.put(CRED_secureFlag, credentials.getSecureFlag());

            CryptLib cryptLib = new CryptLib();
            // The seed is encrypted here the same way insertRecord does it, so callers pass the
            // plain seed.
            String encryptedSeed = cryptLib.encrypt(credentials.getSeed(), context.getString(R.string.key));

            values.put(CRED_seed, encryptedSeed);
            values.put(CRED_userxml, credentials.getUserxml());
            values.put(CRED_device, credentials.getDevice());
            values.put(DOMAIN_NAME, credentials.getDomainName());
            values.put(CRED_POPFLAG, credentials.getPopFlag());

            rowsAffected = db.update(CRED_TABLENAME, values, CRED_AUTOID + "=" + autoId, null);
            if (rowsAffected > 0)
                isUpdated = true;

            Log.e("rowsEffected", "" + rowsAffected);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdated;
    }


    public CredentialOldModel getOldRecord(SQLiteDatabase db) {
        // Reads the version 1 table, renamed to temp by onUpgrade, using that layout's column
        // names rather than positions.
        CredentialOldModel credentials = null;
        Cursor cursor = null;
        try {
            // If temp does not exist, rawQuery throws; the catch below handles it and the method
            // returns null.
            cursor = db.rawQuery("Select * from " + "temp", null);
            if (cursor != null) {
                // The result is only taken once every row has been read without error
                CredentialOldModel lastRecord = null;
                while (cursor.moveToNext()) {
                    String pass, key;
                    String appIp, appPort, pushIp, pushPort, usrName, seed;
                    int counter, secureFlag;
                    // A new object is made for each row, so only the values of the last row
                    // survive the loop.
                    lastRecord = new CredentialOldModel();

                    pass = cursor.getString(cursor.getColumnIndex("pass"));
                    lastRecord.setPassWd(pass);

                    key = cursor.getString(cursor.getColumnIndex("key"));
                    lastRecord.setPublicKey(key);

                    appIp = cursor.getString(cursor.getColumnIndex("app_ip"));
                    lastRecord.setAppIp(appIp);

                    appPort = cursor.getString(cursor.getColumnIndex("app_port"));
                    lastRecord.setAppPort(appPort);

                    pushIp = cursor.getString(cursor.getColumnIndex("push_ip"));
                    lastRecord.setPushIp(pushIp);

                    pushPort = cursor.getString(cursor.getColumnIndex("push_port"));
                    lastRecord.setPushPort(pushPort);

                    secureFlag = cursor.getInt(cursor.getColumnIndex("secure_flag"));
                    lastRecord.setSecureFlag(secureFlag);

                    seed = cursor.getString(cursor.getColumnIndex("seed"));
                    lastRecord.setSeed(seed);

                    counter = cursor.getInt(cursor.getColumnIndex("counter"));
                    lastRecord.setCounter(counter);

                    usrName = cursor.getString(cursor.getColumnIndex("uname"));
                    lastRecord.setUsrName(usrName);
                }
                credentials = lastRecord;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close has its own try because cursor is still null when rawQuery threw.
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return credentials;
    }

    /////////////////////////////////////Functions for log details/////////////////////////////////////////////////
    public boolean insertLogs(Logs record) {
        // Each call opens the helper's writable database and closes it in the finally block,
        // whether or not the insert succeeds.
        SQLiteDatabase sdb = null;
        try {
            sdb = getWritableDatabase();
            // time starts at the current time and is replaced by the parsed orgnlTime only if
            // Utilities.getDate succeeds. An unparsable time therefore stores the moment of
            // insertion.
            long time= System.currentTimeMillis();
            try
            {
                time=Utilities.getDate(record.getOrgnlTime()).getTime();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Values are bound as parameters. String.valueOf turns a null field into the text
            // "null". orgnlTime is always supplied, so the datetime column's CURRENT_TIMESTAMP
            // default never applies here.
            sdb.execSQL("INSERT INTO " + TABLE_LOGS + " (" + UNAME + "," + APP + "," + ORG + "," + ORGNL_TIME + "," + IP + "," + RAN_KEY + "," + APP_ID + "," + LOC + "," + RESULT +"," +FORMATEDATE + "," +PUSH_QUERY +"," +TIME_STAMP+") Values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(record.getUsrName()), String.valueOf(record.getAppName()), String.valueOf(record.getOrgName()), String.valueOf(record.getOrgnlTime()), String.valueOf(record.getIpAdd()), String.valueOf(record.getRankey()), String.valueOf(record.getAppId()), String.valueOf(record.getUsrLoc()), String.valueOf(record.getUsrResult()), String.valueOf(record.getFormatedDT()), String.valueOf(record.getUsrQuery()), String.valueOf(time)});

            return true;
        } catch (Exception e) {
            // On failure the message is logged and false is returned; the row is not inserted.
            ErrorLogger.logInfo("ContentValues", "insertLogs", e.getMessage());
            return false;

        }
        finally {

            sdb.close();
        }
    }

    public ArrayList<Logs> getLogsList(String startDate,String endDate,String selection) {

        // Stays null only if an exception occurs before the list is created. Otherwise an empty
        // list means no rows matched.
        ArrayList<Logs> log_List = null;
        SQLiteDatabase sdb = null;
        Cursor cursor = null;
        try {

            sdb = getReadableDatabase();
            log_List = new ArrayList<>();

            // "all" is matched case-insensitively, and the date arguments are then ignored.
            if (selection.equalsIgnoreCase("all")) {
                cursor = sdb.rawQuery("Select * from " + TABLE_LOGS + " ORDER BY " + TIME_STAMP + " DESC ", null);
            }else
            {
                // BETWEEN includes both ends. Bounds of "1000" and "2000" return stamps from 1000
                // to 2000 inclusive, newest first. The bounds must be epoch milliseconds in text
                // form so that they compare with time_stamp as numbers.
                cursor = sdb.rawQuery("Select * from " + TABLE_LOGS +" where "+TIME_STAMP+" between ? AND ?"+" ORDER BY " + TIME_STAMP + " DESC ",
                        new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            }

            // With no matching rows the loop is skipped and an empty list is returned.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Logs logDetails = new Logs();
                    String userName, appName, orgName, usrLocation, ipAdd, formatedDT,orgnlTime,ranKey;
                    String usersQuery,appId;
                    int result,id;

                    userName = cursor.getString(cursor.getColumnIndex(UNAME));
                    logDetails.setUsrName(userName);

                    appName = cursor.getString(cursor.getColumnIndex(APP));
                    logDetails.setAppName(appName);

                    orgName = cursor.getString(cursor.getColumnIndex(ORG));
                    logDetails.setOrgName(orgName);

                    orgnlTime = cursor.getString(cursor.getColumnIndex(ORGNL_TIME));
                    logDetails.setOrgnlTime(orgnlTime);

                    ipAdd = cursor.getString(cursor.getColumnIndex(IP));
                    logDetails.setIpAdd(ipAdd);

                    usrLocation = cursor.getString(cursor.getColumnIndex(LOC));
                    logDetails.setUsrLoc(usrLocation);

                    formatedDT = cursor.getString(cursor.getColumnIndex(FORMATEDATE));
                    logDetails.setFormatedDT(formatedDT);

                    result = cursor.getInt(cursor.getColumnIndex(RESULT));
                    logDetails.setUsrResult(result);

                    usersQuery = cursor.getString(cursor.getColumnIndex(PUSH_QUERY));
                    logDetails.setUsrQuery(usersQuery);

                    // The numeric stamp is handed back to Logs as text, for example 1700 becomes
                    // "1700".
                    Long timeinmilisecond= cursor.getLong(cursor.getColumnIndex(TIME_STAMP));
                    logDetails.setTimeStamp(String.valueOf(timeinmilisecond));

                    id=cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    logDetails.setId(id);

                    ranKey=cursor.getString(cursor.getColumnIndex(RAN_KEY));
                    logDetails.setRankey(ranKey);

                    appId=cursor.getString(cursor.getColumnIndex(APP_ID));
                    logDetails.setAppId(appId);

                    log_List.add(logDetails);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex)
        {
            ErrorLogger.logInfo("ContentValues", "getLogsList", ex.getMessage());
        }
        finally {
            cursor.close();
            sdb.close();
        }

        return log_List;
    }

    /**
     * Acts as an upsert keyed by random key: it changes the result of matching log rows, or
     * inserts logs with that result when nothing matches.
     */
    public void update(Logs logs,String key,int result){
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(RESULT,result);
            // In SQLite "==" means the same as "=". Every log row carrying this ran_key gets the
            // new result.
            int updatedRows=db.update(TABLE_LOGS, cv, "ran_key == ?", new String[]{key});
            Log.e("ContentValues","updatedColumn "+updatedRows);
            // The database is closed before insertLogs runs, because insertLogs opens and closes
            // the database itself.
            db.close();
            // A count of 0 means no log row had this key, so logs is given the result and stored
            // as a new row.
            if (updatedRows==0)
            {
                logs.setUsrResult(result);
                insertLogs(logs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
