/*
 * Handles Firebase instance-ID token refreshes by reading the new token, broadcasting an "fcm"
 * intent to the app, and subscribing this instance to the "friendly_engage" topic.
 */
package com.velvaza.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is a credential and is not written to the log.
        Log.e("MyFirebaseIIDService", "FCM Token: " + (refreshedToken != null ? "refreshed" : "null"));
        Intent intent = new Intent("fcm");
        // The broadcast carries only a "yes" flag, not the token.
        intent.putExtra("fcmkey","yes");
        sendBroadcast(intent);
        // Runs again on every refresh.
        FirebaseMessaging.getInstance().subscribeToTopic("friendly_engage");
    }
}
