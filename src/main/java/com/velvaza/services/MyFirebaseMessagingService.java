/*
 * Receives Firebase Cloud Messaging pushes, turns them into local notifications and handles token
 * refresh. Every push is dropped unless the stored Credentials record has a non-empty app IP. A
 * showmsg entry becomes a message notification. A message entry is parsed as JSON and routed by
 * its extraSecurity value to the update-mail, extra-security or accept/deny path. Each path ends
 * in showGenericNotification, which picks the target screen from an int code, builds a back stack
 * under HomeActivity and posts with id 1, replacing any earlier notification.
 */
package com.velvaza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.velvaza.R;
import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.ShowMessageActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Credentials;
import com.velvaza.model.Logs;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.ErrorLogger;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.Utilities;
import com.velvaza.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Service responsible for receiving push notifications from Firebase.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFMService";
    /**
     * Topic that onNewToken subscribes to each time a new token arrives.
     */
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";
    /**
     * Codes passed to showGenericNotification to choose the screen a tap opens. Any other value
     * falls through to a HomeActivity intent carrying the payload.
     */
    int UPDATEIPNOTIFICATION = 1;
    int EXTRASECURITYNOTIFICATION = 2;
    int ACCEPTDENYNOTIFICATION = 3;
    int SHOWMESSAGENOTIFICATION=4;



    /**
     * Fixed texts used for every notification. title also names the notification channel created
     * on Android O and later.
     */
    String title = "Velvaza Notification";
    String ticker = "Your notification from the service";
    String contentText = "Please check for further detail.";
    String channel_id = "my_channel_01";


    /**
     * Logs only the message id, the notification part and the data keys, not the data values.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.e(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.e(TAG, "FCM Data Message keys: " + remoteMessage.getData().keySet());


        // The push is ignored until the app has a stored credentials record with a non-empty app
        // IP. Any exception while reading the database also drops it.
        try {
            Credentials mCred = DatabaseHandler.getInstance(this).getRecord();
            if (mCred == null) {
                return;
            }
            if (mCred.getAppIp() == null) {
                return;
            }
            if (mCred.getAppIp().isEmpty()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Without a message key, only showmsg is handled. Its value must parse as JSON, and a
        // parse failure is swallowed, so no notification appears. Any other push without message
        // is dropped.
        if(!remoteMessage.getData().containsKey("message")) {
            if (remoteMessage.getData().containsKey("showmsg")) {
                String message = remoteMessage.getData().get("showmsg");
                try {
                    JSONObject jObj = new JSONObject(message);
                    showGenericNotification(jObj,SHOWMESSAGENOTIFICATION);

                } catch (Exception e) {

                }
            }
            return;
        }

           // The message value is a JSON string. A null value, or any exception during parsing or
           // routing, ends handling quietly.
           String message = remoteMessage.getData().get("message");
            if (message == null) {
                return;
            }
            try {
                Log.e("push_notification", "message received");
                ErrorLogger.logInfo(TAG, "onHandleIntent", "message received");

                JSONObject jObj = new JSONObject(message);
                // extraSecurity may arrive as a string or a boolean. The string deny leads to the
                // update-mail notification, and the string true or boolean true leads to the
                // network check. Any other value does nothing. Without the key, the push is an
                // access request: it is logged first and then shown with accept and deny actions.
                if (jObj.has("extraSecurity")) {

                    if (jObj.get("extraSecurity") instanceof String) {
                        if (jObj.getString("extraSecurity").equalsIgnoreCase("deny")) {
                            //For updating IP Address
                            openUpdateLauchMailScreen(jObj);

                        } else if (jObj.getString("extraSecurity").equalsIgnoreCase("true")) {
                            //For checking extra Security
                            openScreenExtraSecurityLogic(jObj);
                        }
                    } else if (jObj.get("extraSecurity") instanceof Boolean) {
                        //For checking extra Security
                        if (jObj.getBoolean("extraSecurity")) {
                            openScreenExtraSecurityLogic(jObj);
                        }
                    }
                } else {
                    // saveLogs catches its own errors, so a log that cannot be stored still lets
                    // the notification appear.
                    saveLogs(jObj);
                    createNotification(jObj);
                }


            } catch (Exception ex) {
            }




    }

    private void openUpdateLauchMailScreen(JSONObject jObj) {

        showGenericNotification(jObj,UPDATEIPNOTIFICATION);
    }


    /**
     * On Wi-Fi the extra-security notification is posted. On any other connected network only a
     * toast appears. With no active connection nothing happens.
     */
    private void openScreenExtraSecurityLogic(JSONObject jObj) {

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    createNotificationInsecureLocation(jObj);
                } else {
                    // Pushes arrive on a worker thread without a looper; a toast is shown from the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MyFirebaseMessagingService.this, "You are moved to a secure location", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }

    }

    /**
     * Copies the push fields, trimmed, into a new Logs row with result -1 and inserts it through
     * DatabaseHandler. Any failure is only printed, so the caller is never interrupted.
     */
    private void saveLogs(JSONObject jObj) {

        try {

            String str_user = "";
            // JSONObject.getString throws when a key is absent. Missing User, IP, Date, AppName,
            // Organization, Key or appId therefore skips saving this log.
            str_user = jObj.getString("User") != null ? jObj.getString("User").trim() : "";

            String str_oip = jObj.getString("IP") != null ? jObj.getString("IP").trim() : "";
            String str_ots = jObj.getString("Date") != null ? jObj.getString("Date").trim() : "";
            String str_apps = jObj.getString("AppName") != null ? jObj.getString("AppName").trim() : "";
            String str_org = jObj.getString("Organization") != null ? jObj.getString("Organization").trim() : "";
            String str_ranKey = jObj.getString("Key") != null ? jObj.getString("Key").trim() : "";
            String str_appId = jObj.getString("appId") != null ? jObj.getString("appId").trim() : "";
            String str_city = "";
            // optString returns an empty string for a missing key, so an absent city or country
            // stays empty without throwing.
            if (jObj.optString("city") != null && jObj.optString("city").isEmpty() == false) {
                str_city = jObj.optString("city").trim();
            }
            String str_country = "";
            if (jObj.optString("country") != null && jObj.optString("country").isEmpty() == false) {
                str_country = jObj.optString("country").trim();
            }

            // A comma is used only when both parts exist: city Lyon with country France gives
            // Lyon,France. Country France alone gives France, and neither gives an empty string.
            String city_country=str_city;
            if(str_city.isEmpty()==false)
            {
                if( str_country.isEmpty()==false) {
                    city_country=str_city+","+str_country;
                }
            }
            else if(str_country.isEmpty()==false)
            {
                city_country=str_country;
            }
            String str_pushQuery="";
            // PushQuery is optional, so its own try keeps a missing key from aborting the whole
            // log.
            try{
                if(jObj.getString("PushQuery") != null){
                    str_pushQuery = jObj.getString("PushQuery");
                }
            }catch (Exception ex){

            }

            Logs logs = new Logs();
            logs.setUsrName(str_user);
            logs.setAppName(str_apps);
            logs.setOrgName(str_org);
            logs.setOrgnlTime(str_ots);
            logs.setRankey(str_ranKey);
            logs.setAppId(str_appId);
            logs.setUsrLoc(city_country);
            logs.setUsrResult(-1);
            logs.setIpAdd(str_oip);
            logs.setUsrQuery(str_pushQuery);

            // Both branches convert the same Date value. If conversion throws, the untrimmed-free
            // raw Date text is kept as the formatted time.
            String formatedDt = str_ots;
            try {
                if(jObj.has("Lastlogin")) {
                    formatedDt = Utilities.convertDate(str_ots);
                }else {
                    formatedDt = Utilities.convertDate(str_ots);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.setFormatedDT(formatedDt);

            DatabaseHandler.getInstance(this).insertLogs(logs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void createNotificationInsecureLocation(JSONObject jObj) {

        showGenericNotification(jObj,EXTRASECURITYNOTIFICATION);

    }

    public void createNotification(JSONObject jObj) {

        showGenericNotification(jObj,ACCEPTDENYNOTIFICATION);

    }

    /**
     * Builds and posts one notification for the given code. A tap opens a back stack of
     * HomeActivity followed by the chosen screen, and each screen receives the whole JSON as
     * Notification_Details. Only the accept/deny code adds action buttons and a custom expanded
     * layout.
     */
    public void showGenericNotification(JSONObject jObj,int value) {


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,channel_id);

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes the tap start a fresh task instead of joining an existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);


        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(HomeActivity.class);
        // Both stay null for every code except ACCEPTDENYNOTIFICATION.
        PendingIntent denyIntent=null,acceptIntent=null;

        if(value == ACCEPTDENYNOTIFICATION){
            // The payload is stored through AuthPushUtil before any notification UI is built.
            AuthPushUtil.saveNotificationData(this,jObj);
            Intent requestIntent = new Intent(this, RequestActivity.class);
            requestIntent.putExtra("Notification_Details", jObj.toString());
            requestIntent.putExtra("from", getString(R.string.notificationservice));

            // Accept and Deny open RequestActivity with the same extras but different actions, so
            // the activity can tell the two taps apart through getAction.
            Intent acceptIntent1 = new Intent(this, RequestActivity.class);
            acceptIntent1.setAction(MyConstants.ACCEPT_ACTION);
            acceptIntent1.putExtra("Notification_Details", jObj.toString());
            acceptIntent1.putExtra("from", getString(R.string.notificationservice));

            // Android 12 (S) and later require a mutability flag on every PendingIntent, so
            // FLAG_MUTABLE is added there.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code is the current time cut to an int, so separate notifications
                // get separate PendingIntents. If accept and deny fall in the same millisecond,
                // their different actions still keep the two intents distinct.
                acceptIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), acceptIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else {
                acceptIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), acceptIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mBuilder.addAction(R.drawable.accept, "Accept", acceptIntent);

            Intent denyIntent1 = new Intent(this, RequestActivity.class);
            denyIntent1.setAction(MyConstants.DENY_ACTION);
            denyIntent1.putExtra("Notification_Details", jObj.toString());
            denyIntent1.putExtra("from", getString(R.string.notificationservice));

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                denyIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), denyIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else {
                denyIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), denyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.addAction(R.drawable.deny, "Deny", denyIntent);
            // The expanded view uses a custom layout. Its Accept and Deny text views reuse the
            // same PendingIntents as the action buttons.
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_small);
            mBuilder.setCustomBigContentView(remoteViews);
            Gson gson = new Gson();
            // Gson maps the JSON again into NotificationModel to fill the layout, and each missing
            // field is shown as empty text.
            NotificationModel apns = gson.fromJson(jObj.toString(), NotificationModel.class);
            // For example, app name Mail with no user gives " - Mail", and with both missing the
            // line still reads " - ".
            remoteViews.setTextViewText(R.id.tv_name,(apns.getUser() != null ? MyApplication.getInstance().getUserText(this,apns.getUser()) :"") + " - " + (apns.getAppName() != null ? apns.getAppName():""));
            remoteViews.setTextViewText(R.id.tv_ip,apns.getIP() != null ? apns.getIP() : "");
            // City gets a trailing comma: city only gives Lyon, (with the comma), country only
            // gives France, and both give Lyon,France.
            String str_city_country="";
            if(apns.getCity() != null && apns.getCity().isEmpty()==false){
                str_city_country=apns.getCity()+",";
            }
            if(apns.getCountry() != null && apns.getCountry().isEmpty()==false){
                str_city_country=str_city_country+apns.getCountry();
            }
            remoteViews.setTextViewText(R.id.tv_loc,str_city_country);
            // A null result from convertDateTime leaves the date text empty.
            remoteViews.setTextViewText(R.id.tv_date,Utilities.convertDateTime(apns.getDate()) != null ? Utilities.convertDateTime(apns.getDate()) : "");
            remoteViews.setOnClickPendingIntent(R.id.tv_accept,acceptIntent);
            remoteViews.setOnClickPendingIntent(R.id.tv_deny,denyIntent);

             // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            // The request screen sits above HomeActivity, so going back from it lands on the home
            // screen.
            stackBuilder.addNextIntent(requestIntent);
        }else if(value == EXTRASECURITYNOTIFICATION){
            Intent extraSecurityIntent = new Intent(this, ExtraSecurityActivity.class);
            extraSecurityIntent.putExtra("Notification_Details", jObj.toString());

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            stackBuilder.addNextIntent(extraSecurityIntent);

        }else if(value == UPDATEIPNOTIFICATION){
            Intent updateMailIntent = new Intent(this, UpdateMail.class);
            updateMailIntent.putExtra("Notification_Details", jObj.toString());
            updateMailIntent.putExtra("from", getString(R.string.notificationservice));

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            stackBuilder.addNextIntent(updateMailIntent);

        }else if(value == SHOWMESSAGENOTIFICATION){
            Intent showMessageIntent = new Intent(this, ShowMessageActivity.class);
            showMessageIntent.putExtra("Notification_Details", jObj.toString());
            showMessageIntent.putExtra("from", getString(R.string.notificationservice));

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
            stackBuilder.addNextIntent(showMessageIntent);

        }else{
            // Unknown codes replace the intent with a HomeActivity intent carrying the payload,
            // added after HomeActivity's parent stack.
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("Notification_Details", jObj.toString());
            intent.putExtra("from", getString(R.string.notificationservice));

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(intent);
        }
        mBuilder.setSmallIcon(R.drawable.ic_about);
        mBuilder.setColor(Color.parseColor("#1376B5"));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(ticker);
        mBuilder.setContentText(contentText);
        mBuilder.setWhen(System.currentTimeMillis());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the same target
        // stack and overwrites its extras. A tap then delivers the latest payload for that kind of
        // notification.
        mBuilder.setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setAutoCancel(true);
        // If the vibrate preference is false or unset, the whistle sound is used. If it is true,
        // no custom sound is set on the builder.
        SharedPreferences sharedPrefs = getSharedPreferences("My_Pref", 0);
        boolean vibrate=sharedPrefs.getBoolean("vibrate",false);

        if(!vibrate) {
            mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getPackageName() + "/" +R.raw.whistle));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O, sound and vibration come from the channel, which is created again on
        // every post. The system keeps a channel's settings from its first creation, so later
        // changes to the vibrate preference do not alter this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel_id, title, importance);
            if(!vibrate) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .build();
                Uri desSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.whistle);


                mChannel.setSound(desSound, att);
            }else{
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern is in milliseconds: wait 1000 ms, vibrate 1000 ms, then pause 1000
                // ms.
                long p[] ={1000,1000,1000};
                mChannel.setVibrationPattern(p);
            }
            notificationManager.createNotificationChannel(mChannel);
        }


        // Every kind of notification uses the fixed id 1, so each new one replaces the one before.
        notificationManager.notify(1, mBuilder.build());


    }


    /**
     * Runs when Firebase issues a new registration token. It sends an fcm broadcast with fcmkey
     * set to yes, then saves the token and sets the token-update flag through AuthPushUtil.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, "FCM Token onNEwToken received");

        Intent fcmintet = new Intent("fcm");
        fcmintet.putExtra("fcmkey", "yes");
        sendBroadcast(fcmintet);
        try {
            AuthPushUtil apu = AuthPushUtil.getInstance();
            Utils.VelvaZaLogFile("saving fcm token from MyFirebaseMessagingService");
            apu.saveRegisterID(this, s);
            apu.setFlagUpdateFCMTOKEN(this, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs outside the try, so the topic is subscribed even when saving the token fails.
        FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);
    }
}
