/*
 * Holds app-wide settings as static members: a base server address, relative request paths,
 * view-type and dialog codes, key strings, date patterns and long user-facing texts. It also has
 * two helpers that read and write one boolean flag in shared preferences. Callers reach everything
 * through the class and never need an instance. Many fields are public static but not final, so
 * any code can reassign them at run time and every later reader sees the new value. The two
 * preference helpers use the same file name and key, so a value written by one is what the other
 * returns.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Has only static members, so it is used without creating an instance, although the implicit
 * public constructor still exists.
 */
public class MyConstants {

    /**
     * Base address with a scheme and no trailing slash, while each request path below starts with
     * a slash, so joining the two gives a complete URL with a single separator.
     */
    public static String SERVER_IP = "https://203.0.113.10";

    /**
     * The value repeats the field's own name, which suits use as a lookup key, but the field is
     * not final and can be reassigned.
     */
    public static String PROM_RESPONSE = "PROM_RESPONSE";

    public static String userDomainName = "";

    /**
     * Like PROM_RESPONSE, the value matches the field name and the field stays reassignable.
     */
    public static String isUpdate = "isUpdate";

    /**
     * Starts false; being static and mutable, any change lasts for the rest of the process and
     * every reader sees it.
     */
    public static boolean hide_ManageAcc_AddNew_DelUser_NoQR = false;

    public static String help = "Help";
    /**
     * Defaults are isGeneric false and hide_Help true, and both can be changed at run time by any
     * caller.
     */
    public static boolean isGeneric = false;
    public static boolean hide_Help = true;

    /**
     * Relative request paths that all start with "/mfid/". Most end in ".action", but
     * DELETE_MANAGE_POLICY, GET_MANAGE_POLICY_ACCOUNT, ADD_NEW_COUNTRY and UPDATE_COUNTRY have no
     * suffix, so keep each string exactly as written when editing.
     */
    public static final String GET_ALLNOTIFICATIONS = "/mfid/requestSession_getAllNotificationsNew.action";
    public static final String GET_ASSOCIATED_USERS = "/mfid/requestSession_getAssociatedUserNew.action";
    public static final String UPDATE_DEVICE_IP = "/mfid/requestSession_updateDeviceIpNew.action";
    public static final String UPDATE_DEVICE_TOKEN = "/mfid/requestSession_updateDeviceToken.action";
    public static final String UPDATE_DECESION_IP = "/mfid/requestSession_updateDeviceDecisionIpNew.action";
    /**
     * The three push-token paths differ only in their ending (plain, New, Generic), so the
     * constant a caller picks decides which request is made.
     */
    public static final String GET_PUSHTOKEN_OLD = "/mfid/requestSession_activatePushToken.action";
    public static final String GET_PUSHTOKEN_NEW = "/mfid/requestSession_activatePushTokenNew.action";
    public static final String GET_PUSHTOKEN_NEW_NEW = "/mfid/requestSession_activatePushTokenGeneric.action";
    public static final String ACCEPTDENY = "/mfid/requestSession_pushToken2New.action";
    public static final String DELETE_MANAGE_POLICY = "/mfid/requestSession_deleteManagePolicies";
    public static final String GET_GENERIC_QRCODE = "/mfid/otp_getGenericQrCode.action";
    public static final String GET_NIC_QRCODE_FROM_OTP = "/mfid/otp_getQrCodeNew.action";
    public static final String GET_MANAGE_POLICY_ACCOUNT = "/mfid/requestSession_getManageAccount";
    public static final String GET_GENERIC_PUBLICKEY = "/mfid/requestSession_getPublicKey.action";

    public static final String ADD_NEW_COUNTRY = "/mfid/requestSession_addNewCountry";
    public static final String GET_NIC_APPLIST = "/mfid/otp_getApplicationList.action";

    public static final String UPDATE_COUNTRY = "/mfid/requestSession_updateCountryDetails";

    /**
     * Starts true and is not final, so other code is expected to update it as the app's state
     * changes.
     */
    public static boolean APP_BACKGROUND = true;

    /**
     * Starts false and stays reassignable by any caller.
     */
    public static boolean isdeviceCheckup = false;

    /**
     * Seven consecutive int codes from 0 to 6 with no gaps or repeats. Any new code must get an
     * unused value so that checks comparing against these codes stay unambiguous.
     */
    public static final int COUNTRYPOLICY = 0;
    public static final int ACTIVATEDDEVICE = 1;
    public static final int WIFIDEVICE = 2;
    public static final int DEVICEDECESION = 3;
    public static final int HEADINGS = 4;
    public static final int ADDCOUNTRYPOLICY = 5;
    public static final int NOITEMFOUND = 6;

    /**
     * Fixed display labels; being final, they cannot be changed at run time.
     */
    public static final String geopolicy = "Geo-Policy";
    public static final String overview = "Manage Policy";
    public static final String settings = "Settings";
    public static final String logs = "Logs";
    public static final String home = "Home";
    public static final String about = "About";
    /**
     * Help prose whose layout comes entirely from the "\n" line breaks and "* " bullets written
     * into the string, not from markup.
     */
    public static String updateMailHelpContent = "You are seeing this notification because we have received an Authentication attempt from an IP address that does not belong to any of your registered devices. This could either mean - \n \n* It is an unauthorized access OR\n* Your registered device's IP address has not been updated.\n \nFor now we have denied access to this request.\n \nIn case you are trying to access your account, please click on the Secure Mail Authentication App to login.\n \nIf the request was not initiated by you, we recommend that you change your mail password at the earliest.";

    /**
     * Labels for COUNTRYPOLICY, ACTIVATEDDEVICE, WIFIDEVICE and DEVICEDECESION, plus NOITEMFOUND,
     * whose label simply repeats its name. HEADINGS and ADDCOUNTRYPOLICY have no matching label.
     */
    public static final String COUNTRYPOLICY_STR = "USER COUNTRY POLICY";
    public static final String ACTIVATEDDEVICE_STR = "MANAGE ACTIVATED DEVICES";
    public static final String WIFIDEVICE_STR = "MANAGE WIFI DEVICES";
    public static final String DEVICEDECESION_STR = "MANAGE DEVICE DECISIONS";
    public static final String NOITEMFOUND_STR = "NOITEMFOUND";

    /**
     * Like the other help texts, this one uses "\n" breaks and bullet characters inside the
     * string, and it stays reassignable.
     */
    public static String acceptMailHelpContent = "Use this option if you are connected to an insecure network and you would still want to access your email.\n \nUse this option if its important for you to access your emails despite being in an insecure network. This option will further give you the options to\n \n *be prompted every time an email authentication call is made, giving you complete control of who can access your email. (This might result in multiple authentication prompts)\n *Completely trust this network for a specified duration of time (usually 8 hours)";

    public static String denyMailHelpContent = "Use this option if you are connected to an insecure network and you do not wish to access your emails at all.\n \nSome examples of insecure networks are:\n \n* public/open WiFis like ones at the airport, railway stations etc.\n* Connections to untrusted Mobile Hotspots\n \nWhile you do not feel the need to access your emails, this option also ensures that no one else on the same network can also access your mails (for example even if someone has hacked into the insecure network he would not be able to access your email)";

    public static String trustNetworkHelpCotent = "Use this option if you are connected to a network you completely trust.\n \nAn example of trusted network could be:\n \n* your home WiFi\n* your office network\n* private networks that you are sure are following all security procedure\n \nThis option will trust the given network for all your registered devices.";

    /**
     * Unlike the other help texts, this one escapes quotation marks with a backslash. It describes
     * entering the password and the six-digit code joined with no separator between them.
     */
    public static String otpHelpContent = "In case you are neither getting any authentication notifications, nor are you able to \"pull\" any notifications you can still access your Webmail by using the following simple procedure (Please note that this is valid only in case of webmail access):\n1). Navigate to the webmail login page\n2). Enter your email ID in \"Username\" field\n3). In the password field please enter your mail password followed by the six digit access code available on the OTP screen. So for instance if your password is \"mypass\" and the access code on the screen is \"543876\", then please enter \"mypass543876\" in the password field.\n\nNote: In case you are still unable to access your webmail despite entering the Password+OTP combination, we would recommend you to sync your app's clock by navigating to Settings->Sync Clock.";

    public static final int SECONDS = 30000;
    /**
     * Key strings whose values mostly repeat their names. DRAWERACTION and PRECESION use
     * lower-case values, so a lookup must use the exact string, not the field name.
     */
    public static final String SCANRESULT = "SCAN_RESULT";
    public static final String OTPFILTER = "OTPFILTER";

    public static final String DRAWERACTION = "drawer_action";
    public static final String PRECESION = "precesion";
    public static final String SAVEDVERIONAPP = "SAVEDVERIONAPP";

    /**
     * Interface fields are implicitly public, static and final, so these modifiers add nothing.
     * The five codes run from 1 to 5 without gaps.
     */
    public interface DialogType {
        public static final int mDialogtypeOne = 1;
        public static final int mDialogtypeTwo = 2;
        public static final int mDialogtypeThree = 3;
        public static final int mDialogtypeFour = 4;
        public static final int mDialogtypeFive = 5;
    }

    /**
     * Combines a string, "key", with two distinct int codes, 0 and 1.
     */
    public interface HelpCode {
        public static final String key = "key";
        public static final int WEBLOGIN = 0;
        public static final int IMAP = 1;
    }

    public static boolean currentlyVisibleOTP = false;//currently visible or not
    /**
     * Two distinct int codes, 256 and 222, so anything tagged with one can be told apart from
     * anything tagged with the other.
     */
    public static final int RESULT_LOAD_IMG = 256;
    public static final int ZBAR_SCANNER_REQUEST = 222;

    public static String ABOUTCAREEFOUR = "Founded in 1992, Example Group is the leading shopping mall, communities, retail and leisure pioneer across the Middle East, Africa and Asia. \n\nA remarkable business success story, Example Group started from one man\u2019s vision to transform the face of shopping, entertainment and leisure to \u2018create great moments for everyone, every day\u2019. It has since grown into one of the United Arab Emirates\u2019 most respected and successful businesses spanning 15 international markets, employing more than 40,000 people, and obtaining the highest credit rating (BBB) among privately-held corporates in the region. \n\nExample Group owns and operates 21 shopping malls, 12 hotels and three mixed-use communities, with further developments underway in the region. The shopping malls portfolio includes Mall of the Emirates, City Centre malls, My City Centre neighbourhood centres, and four community malls which are in joint venture with the Government of Sharjah. The Company holds exclusive rights to the Examplemart franchise in 38 markets across Middle East, Africa and Asia, and operates a portfolio of more than 210 outlets in 15 countries. \n\nExample Group operates 318 VOX Cinema screens and 32 Magic Planet family entertainment centres across the region, in addition to iconic leisure and entertainment facilities such as Ski Dubai, Orbi Dubai and Ski Egypt, among others. The Company is parent to the consumer finance company 'Najm', a fashion retail business representing international brands such as Abercrombie & Fitch, AllSaints, lululemon athletica, Crate & Barrel and Maison du Monde. In addition, Example Group operates Enova, a facility and energy management company, through a joint venture operation with Veolia, a global leader in optimised environment resource management. The Company also owns the rights to The LEGO Store and American Girl in the Middle East and operates in the food and beverage industry through a partnership with Gourmet Gulf.";

    /**
     * Starts true and can be reassigned by any caller.
     */
    public static boolean disableSync = true;

    /**
     * Patterns in the date-format syntax of java.text.SimpleDateFormat: HH is the 24-hour clock,
     * while hh with aa is the 12-hour clock with an AM/PM marker. For example, 3:05 PM renders as
     * 15:05 with DATEFORMAT5 and as 03:05 PM in the time part of DATEFORMAT2.
     */
    public static final String DATEFORMAT1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATEFORMAT2 = "dd-MM-yyyy hh:mm aa";
    public static final String DATEFORMAT3 = "yyyy-MM-dd HH:mm";
    public static final String DATEFORMAT4 = "yyyy-MM-dd";
    public static final String DATEFORMAT5 = "HH:mm";

    /**
     * Both start empty and are not final, so any value comes from an assignment made elsewhere at
     * run time.
     */
    public static String SERVICE_CONDITION = "";
    public static String SERVICE_NUMBER = "";

    /**
     * Reads the boolean stored under "showcleardataalert" in the app-private preferences file
     * "sp", returning false when nothing has been written yet. For example, it returns true only
     * after hideClearDataAlert(context, true) has run.
     */
    public static boolean hasHideClearDataAlert(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("showcleardataalert", false);
    }

    /**
     * Writes value to the same file and key that hasHideClearDataAlert reads. commit() writes
     * synchronously before returning, and its boolean success result is not checked here.
     */
    public static void hideClearDataAlert(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("showcleardataalert", value).commit();
    }

    /**
     * Lower-case action strings, so comparisons must use exactly these values.
     */
    public static final String MORPHO = "morpho";
    public static final String DENY_ACTION = "deny";
    public static final String ACCEPT_ACTION = "accept";

    /**
     * Unlike DEREGISTER_MORPHO_STRING just below, this label is not final and can be reassigned at
     * run time.
     */
    public static String REGISTER_MORPHO_STRING = "Register External Sensor";
    public static final String DEREGISTER_MORPHO_STRING = "De-Register External Sensor";

    public static final String REGISTER_MORPHO_SCANNER = "REGISTER_MORPHO_SCANNER";

    /**
     * Starts true and stays reassignable, so every reader sees whatever value was last set in the
     * process.
     */
    public static boolean activation_encrypt = true;

    /**
     * Mixes HTML tags such as <u> and <br> with a single "\n", so its layout reads as intended
     * only where the text is rendered as HTML.
     */
    public static String licenseTermsText = "<u>COPYRIGHTS:</u>\n<br>Copyright 2017 Example Holdings Limited. All Rights Reserved.<br>This software may not, in whole or in any part, be copied, reproduced, transmitted, translated (into any  language, natural or computer), stored in a retrieval system, reduced to any electronic medium or machine readable  format, or by any other form or means without prior consent, in writing, from Example Holdings Limited. You are granted a limited license to use this software. The software may be used or copied only in accordance with the terms of that license, which is described in the following paragraphs.<br><br><u>TRADEMARKS:</u><br>Example Holdings Limited & all associated logos.<br><br><u>LICENSE:</u><br>\"THE SOFTWARE\" shall be taken to mean the software contained in this app and any subsequent versions or upgrades received as a result of having purchased this app. \"BUYER\" shall be taken as the original purchaser of the software or the end user of the application as the case applies. Buyer has the non-exclusive right to the use of software only on a single device. Buyer may not electronically  transfer the program from one device to another over any type of network. Buyer may not distribute copies  of the software or the accompanying documentation to others either for a fee or without charge. Buyer may not modify or translate the program or documentation. User may not disassemble the program or allow it to be disassembled  into its constituent source code. Buyer\\'s use of the software indicates his/her acceptance of these terms and conditions. If buyer does not agree to these conditions, he is to return the distribution media, documentation, and associated materials to the vendor from whom the software was purchased, and/or uninstall the software from the device, and erase the software  from any and all storage devices upon which it may have been installed.<br>This license agreement shall be governed by the laws of Delhi High Court and shall inure to the benefit of Example Holdings Limited or its assigns.<br><br><u>DISCLAIMER / LIMITATION OF LIABILITY:</u><br>Buyer acknowledges that the software may not be free from defects and may not satisfy all of buyer\\'s needs. Example Holdings Limited labs warrant all media on which the software is distributed for 60 days to be free from defects in normal use. The software and any accompanying written materials are licensed \"AS IS\". Buyer\\'s exclusive remedy during the warranty period (if any) shall consist of replacement of distribution media if determined to be faulty. In no event will Example Holdings Limited be liable for direct, indirect, incidental or consequential damage or damages resulting from loss of use, or loss of anticipated profits resulting from any defect in the software, even if it has been advised of the possibility of such damage.<br><br><u>SPECIFIC RESTRICTIONS:</u><br>In accordance with the COMPUTER SOFTWARE RENTAL ACT OF 1990, this software may not be rented, lent or leased. The software and accompanying documentation may not be provided by a \"Backup Service\" or any other vendor which does not provide an original package as composed of Example Holdings Limited, including but not limited to all original distribution media, documentation,  registration cards, and insertions.";

}
