/*
 * Turns an incoming push intent into a notification that opens the map screen. onHandleIntent runs
 * on the worker thread, reads the "message" extra and calls sendNotification only for a non-empty
 * text. The wakeful intent is completed afterwards in every case.
 */
package br.com.talrolor.foodtrack.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import br.com.talrolor.foodtrack.MapaActivity_;
import br.com.talrolor.foodtrack.R;

public class GcmIntentService extends IntentService {
    /**
     * Every notification reuses this id, so a new message replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    NotificationManagerCompat mNotificationManager;

    public GcmIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            String message = extras.getString("message");

            if (message != null && !message.isEmpty())
                sendNotification(message);
        }

        // Sits outside the if, so the intent is completed even when the bundle is empty or the
        // message is missing.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        mNotificationManager = NotificationManagerCompat.from(this);

        Intent resultIntent = new Intent(this, MapaActivity_.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for MapaActivity_, so Back from the opened screen
        // follows the app hierarchy.
        stackBuilder.addParentStack(MapaActivity_.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and refreshes its
        // extras instead of creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // BigTextStyle shows the whole message when expanded, and auto-cancel removes the
        // notification once tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo_white)
                        .setContentTitle(getString(R.string.info_notificacao_titulo))
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setAutoCancel(true);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
