/*
 * Receives push messages and turns them into one system notification that opens AdminDashboard.
 * onMessageReceived reads "body" from the data payload into the msg field and calls
 * sendNotification; when a notification payload is present too, sendNotification runs again with
 * that notification's body. sendNotification plays the default notification sound and then posts
 * under fixed id 1, so each new notification replaces the previous one.
 */
package com.bellelor.sape;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    String lat="",lng="",requestid="",msg="";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // The data map is turned into JSON; a payload without "body" throws JSONException,
                // which is caught, so this branch posts nothing.
                JSONObject json = new JSONObject(remoteMessage.getData());
                msg=json.getString("body");
                sendNotification(msg);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error ",e.toString());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    private void sendNotification( String msg) {
        // A failure to play the sound is caught so the notification is still posted.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent in =new Intent(MyFirebaseMessagingService.this, AdminDashboard.class);
        in.putExtra("from","splash");
        // NEW_TASK with CLEAR_TASK starts AdminDashboard in a fresh task, dropping any screens
        // already open.
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0, so a tap
        // always delivers these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,in,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // notification code
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("SAPE")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        notification.ledARGB = 0xFFffff00;
        mNotificationManager.notify(1, notification);



    }
}
