/*
 * Checks the push path end to end: a c2dm RECEIVE broadcast reaches the app's receiver, which must
 * start GcmIntentService, and the service, run by hand with that same intent, posts a notification
 * for a non-empty message. push() returns the notification manager so each test can count and read
 * what was posted.
 */
package br.com.talrolor.foodtrack.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.talrolor.foodtrack.MapaActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    /** Sends the push broadcast and runs the service that the receiver starts with it. */
    static NotificationManager push(String message) {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        // Robolectric delivers the broadcast through the main looper, so it is idled before the
        // started service can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is created here and handed the
        // recorded intent directly.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessageIsNotifiedAndOpensTheMap() {
        NotificationManager notifications = push("O Taco Loco chegou na Paulista!");
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("FoodTrack", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("O Taco Loco chegou na Paulista!", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent shadow keeps the intents it would start; the first must open the map.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MapaActivity_.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void anEmptyMessageIsNotNotified() {
        assertEquals(0, shadowOf(push("")).size());
    }
}
