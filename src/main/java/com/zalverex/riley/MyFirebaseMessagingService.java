/*
 * Turns incoming Firebase Cloud Messaging data messages into an on-screen alert and saves each new
 * registration token. onMessageReceived passes the data payload's "body" to sendNotification. That
 * method strips a marker and stores the text in AppGlobals.messageText. It then either posts a
 * notification that opens Sample4Mixed (API 21 and up) or starts PopActivity directly. PopActivity
 * reads AppGlobals.messageText on its timer, so this shared field is how the text reaches it.
 * onNewToken writes the token to the shared preferences file named after Sample4Mixed.
 */
package com.zalverex.riley;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "FCM";
    /**
     * Every notify call uses this id, so a new message replaces the shown notification instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Reads this package's versionCode, which is used only in the log line of storeRegistrationId.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void sendNotification(String messageBody) {

        // While AppGlobals.versionCode is 1 nothing happens at all, not even storing the text.
        if (AppGlobals.versionCode != 1) {

            // Every occurrence of the marker is removed, e.g. "<SBJ:E>Hello" becomes "Hello".
            messageBody = messageBody.replace("<SBJ:E>", "");
            Log.i(TAG, "GOOD sendNotification:" + messageBody);

            AppGlobals.messageText = messageBody;

            Context context = getApplicationContext();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(this, Sample4Mixed.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                // On API 26 and up, the notification appears only if a channel with this id
                // exists.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, "fcm_channel_id")
                                .setSmallIcon(R.drawable.appbot_push)
                                .setContentTitle("appbot RILEY")
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(AppGlobals.messageText))
                                .setContentText(AppGlobals.messageText);
                mBuilder.setContentIntent(contentIntent);
                String PACKAGE_NAME = getApplicationContext().getPackageName();
                mBuilder.setSound(Uri.parse("android.resource://" + PACKAGE_NAME + "/" + R.raw.appbot01));
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            } else {
                // Below Lollipop no notification is posted, and FLAG_ACTIVITY_NEW_TASK is required
                // to start an activity from this non-activity context.
                Intent startActivity = new Intent(context, PopActivity.class);
                context.startActivity(startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        }
    }


    private void storeRegistrationId(Context context, String regId) {

        SharedPreferences prefs =
                getSharedPreferences(Sample4Mixed.class.getSimpleName(), Context.MODE_PRIVATE);

        Log.i(TAG, "Saving regId on app version " + getAppVersion(context));
        SharedPreferences.Editor editor = prefs.edit();
        // Both keys are written together, and commit() writes synchronously before returning.
        editor.putString("registration_id", regId);
        editor.putBoolean("no_saved_fcm", true);
        editor.commit();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();

        // Only the data payload is read. A message without a "body" key shows nothing.
        if (data.get("body") != null) {
            sendNotification(data.get("body"));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Each new token overwrites the previously stored one.
        storeRegistrationId(this, token);
    }

}
