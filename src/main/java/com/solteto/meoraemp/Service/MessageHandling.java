/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and keeps the signed-in
 * employee's push token in Firestore. onMessageReceived reads the message's data fields to choose
 * which activity a tap should open, then hands the title, body and intent to showNotification.
 * showNotification assigns a time-based id, wraps the intent in a one-shot PendingIntent and posts
 * the notification, creating a high-importance channel first on Android O and later. The static
 * last id is the only state shared between calls. onNewToken writes each refreshed token to the
 * employee document keyed by the user's email.
 */
package com.solteto.meoraemp.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.ChatActivity;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.JobChatActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppConstants;

public class MessageHandling extends FirebaseMessagingService {

    /** The id of the last notification posted by this process. */
    private static int lastNotificationId;

    private void showNotification(String title, String body, Intent intent){
        // If the target activity is already in the back stack, the activities above it are
        // cleared, so a tap returns to that activity instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The id is built from day, hour, minute and second. For example, the 25th at 14:03:07
        // gives 25140307, and the largest value, 31235959, fits in an int. A later notification in
        // the same second takes the next id, so none replaces another.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat idFormat = new SimpleDateFormat("ddHHmmss");
        int notificationId = Math.max(Integer.parseInt(idFormat.format(new Date())), lastNotificationId + 1);
        lastNotificationId = notificationId;
        // The id is also the request code, so each notification opens its own intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,notificationId,intent,PendingIntent.FLAG_ONE_SHOT);
        // The device's default notification sound is played for every notification posted here.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel, so the channel is created and set on the
        // builder before build(); creating a channel whose id already exists is allowed and
        // doesn't add a second one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            String channelId = "my_channel_01";
            // The channel's visible name comes from a string resource, while its id is the fixed
            // literal above.
            CharSequence channelName = getString(R.string.default_notification_channel_id);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setChannelId(channelId);
            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(notificationId,notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Empty defaults stand when the message has no notification part, and the Dashboard
        // branches below then post them as they are.
        String title="";
        String body="";
        if(remoteMessage.getNotification() != null){
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        String email ;

        // A message with a data payload is handled only while a user is signed in; with no user,
        // nothing is shown, even when a notification part is present.
        if(remoteMessage.getData().size() > 0 ){
            //Data Message Payload
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                // Only type "7567" goes to a chat screen; any other or missing type opens
                // Dashboard with the notification-part title and body.
                if(remoteMessage.getData().get("type")!=null && remoteMessage.getData().get("type").equals("7567")) {
                    // Chat notifications take their title and body from the data fields, not from
                    // the notification part.
                    final String chatTitle = remoteMessage.getData().get("title");
                    final String chatBody = remoteMessage.getData().get("body");
                    // When the id field contains the signed-in user's email as a substring, no
                    // notification is posted.
                    if(remoteMessage.getData().get("id").contains(email)){
                    }else {
                        // With no jobId the tap opens ChatActivity with no extras.
                        if (remoteMessage.getData().get("jobId") == null) {
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            showNotification(chatTitle, chatBody, intent);
                        } else {

                            // A job chat is shown only when the receivers field is present and
                            // contains the user's email; the ids and the receivers string are
                            // passed on as extras for JobChatActivity.
                            String receiversString = remoteMessage.getData().get("receivers");
                            if (receiversString != null) {
                                if (receiversString.contains(email)) {
                                    Intent intentJob = new Intent(getApplicationContext(), JobChatActivity.class);
                                    intentJob.putExtra("firestoreId", remoteMessage.getData().get("firestoreId"))
                                            .putExtra("jobId", remoteMessage.getData().get("jobId"))
                                            .putExtra("receiversString", remoteMessage.getData().get("receivers"));

                                    showNotification(chatTitle, chatBody, intentJob);
                                }
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                    showNotification(title,body,intent);
                }
            }
        }else {
            //Notification Only Message
            if(remoteMessage.getNotification() != null) {
                // A notification-only message with no data payload always opens Dashboard, whether
                // or not a user is signed in.
                Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                showNotification(title, body, intent);
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        // The token is stored only while a user is signed in; update changes just the token field
        // and leaves the rest of the employee document as it is.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            FirebaseFirestore.getInstance()
                    .collection(AppConstants.EMPLOYEES_COLLECTION)
                    .document(FirebaseAuth.getInstance().getCurrentUser()
                            .getEmail()).update("token", newToken);
        }
    }
}
