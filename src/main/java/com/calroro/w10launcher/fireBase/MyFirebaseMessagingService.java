/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either a shown notification or
 * a stored theme count. onMessageReceived acts only when a message has both a notification part
 * and a non-empty data map. In that case a non-empty "count" value goes to Prefs.setThemeCount.
 * Otherwise, if the "isPushNotiEnabled" preference is on, the title, the body and the "pkg" data
 * value go to sendNotification. sendNotification saves the package name in default preferences and
 * builds an intent to MainActivity. It then posts either through showNotification on Android O and
 * later, or through its own builder on older releases.
 */
package com.calroro.w10launcher.fireBase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.util.Prefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String pkg) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Intent intent = new Intent(this, MainActivity.class);
        editor.putString("pkg",pkg);
        editor.apply();
        // CLEAR_TOP makes a tap return to an already running MainActivity by closing the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From O on, a notification needs a channel, which showNotification creates; older
        // releases have no channels and use the builder below.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            showNotification(this, title, messageBody, intent);

        } else {
            // Request code 0 with the same target asks for the same PendingIntent each time, and
            // FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel-less Builder is enough below O; BigTextStyle lets a long body expand
            // instead of being cut to one line, and setAutoCancel removes the notification when
            // tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push_noti_icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // Fixed id 0 means each new push replaces the previous one instead of stacking;
                // the O path posts under id 1, so the two paths never replace each other's
                // notification.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both parts are required, so a data-only or notification-only message is ignored; push
        // counts as enabled when the key is unset, and with push disabled and no count nothing
        // happens.
        if (remoteMessage.getNotification() != null && remoteMessage.getData().size() > 0) {
            if (sharedPreferences.getBoolean("isPushNotiEnabled", true) && (remoteMessage.getData().get("count") == null || remoteMessage.getData().get("count").isEmpty())) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String pkg = remoteMessage.getData().get("pkg");
                sendNotification(title, body, pkg);
            } else if (remoteMessage.getData().get("count") != null && !remoteMessage.getData().get("count").isEmpty()){
                    Prefs.setThemeCount(this,remoteMessage.getData().get("count"));
            }

        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed token is only passed to the base class; nothing here stores or sends it.
        super.onNewToken(token);
    }

    /**
     * The channel id is the app name plus "_channel_01" and its visible name is the app name;
     * creating a channel whose id already exists adds no second one, so this runs on every
     * message, and the system keeps the importance the channel first got, so later changes to
     * IMPORTANCE_HIGH do not reach existing installs.
     */
    public void showNotification(Context context, String title, String message, Intent intent) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name)+"_channel_01";
        String NOTIFICATION_CHANNEL_NAME = getString(R.string.app_name);

        if (mNotificationManager != null) {
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message);


            }else {
                mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message);

            }
            // TaskStackBuilder makes the pending intent start MainActivity as the root of a new
            // task; with request code 0, FLAG_UPDATE_CURRENT replaces the extras of an earlier
            // pending intent of the same identity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // Set on the built Notification so a tap dismisses it, the same effect as
            // setAutoCancel on the older path.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Id 1 is fixed, so a newer message replaces the one shown.
            mNotificationManager.notify(1, notification);
        }
    }
}
