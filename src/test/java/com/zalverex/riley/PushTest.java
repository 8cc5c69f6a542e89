/*
 * Checks the push path under Robolectric. The messaging service turns a data message's "body" into
 * notification 1 and keeps its text in AppGlobals.messageText, and a new token lands in the
 * "Sample4Mixed" preferences. PopActivity shows messageText and, on OK, starts Sample4Mixed and
 * finishes.
 */
package com.zalverex.riley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageBodyIsPostedAsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteMessage message = new RemoteMessage.Builder("robot@fcm")
                .addData("body", "<SBJ:E>Battery low<SBJ:E>").build();

        // With versionCode 1 the same message posts no notification; the rest of the test sets it
        // to 0.
        AppGlobals.versionCode = 1;
        service.onMessageReceived(message);
        assertNull(shadowOf(manager).getNotification(1));

        AppGlobals.versionCode = 0;
        // a notification-only message has no "body" in its data: nothing is shown
        service.onMessageReceived(new RemoteMessage.Builder("robot@fcm").addData("title", "x").build());
        assertNull(shadowOf(manager).getNotification(1));
        service.onMessageReceived(message);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("appbot RILEY", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The <SBJ:E> markers around the body are gone from both the shown text and messageText.
        assertEquals("Battery low", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Battery low", AppGlobals.messageText);
        // Tapping the notification opens the start screen.
        assertEquals(Sample4Mixed.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStored() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        SharedPreferences prefs = service.getSharedPreferences("Sample4Mixed", Context.MODE_PRIVATE);
        assertEquals("token-1", prefs.getString("registration_id", null));
        // The flag is set along with the stored token.
        assertTrue(prefs.getBoolean("no_saved_fcm", false));
    }

    @Test
    public void popupShowsTheMessageAndOpensTheApp() {
        AppGlobals.messageText = "first";
        PopActivity popup = Robolectric.buildActivity(PopActivity.class).setup().get();
        TextView text = popup.findViewById(R.id.text_push);
        // After 300 ms the popup shows the current messageText, and a later change appears after
        // another 300 ms without reopening it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("first", text.getText().toString());
        AppGlobals.messageText = "second";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("second", text.getText().toString());

        popup.findViewById(R.id.btn_OK).performClick();
        assertEquals(Sample4Mixed.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
