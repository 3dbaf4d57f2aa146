/*
 * Stores two one-time flags, whether the licence agreement and the thank-you message are done, as
 * booleans in the private "sp" preferences file. Each getter reads false until its setter has run,
 * and setters write with apply, so a later getter sees the new value at once while the disk write
 * finishes in the background.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private static final String PREF_NAME = "sp";
    private static final String KEY_LICENCE_AGREEMENT = "licence_agreement_done";
    private static final String KEY_THANKYOU_MESSAGE = "thankyou_message_done";

    /**
     * Opened once in the constructor. The same "sp" file also holds the PIN flag that
     * FingerPrintUtils reads.
     */
    private SharedPreferences sharedPreferences;

    public PreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLicenceAgreementDone() {
        return sharedPreferences.getBoolean(KEY_LICENCE_AGREEMENT, false);
    }

    public void setLicecenseAgreement(boolean done) {
        sharedPreferences.edit().putBoolean(KEY_LICENCE_AGREEMENT, done).apply();
    }

    public boolean isThankyouMessageDone() {
        return sharedPreferences.getBoolean(KEY_THANKYOU_MESSAGE, false);
    }

    public void setThankyouMessage(boolean done) {
        sharedPreferences.edit().putBoolean(KEY_THANKYOU_MESSAGE, done).apply();
    }
}
