/*
 * Turns incoming Firebase push messages into Android system notifications. Firebase calls
 * onMessageReceived for each message. Only messages that carry a notification payload reach
 * sendNotification, which builds one notification with its own random id and a tap intent taken
 * from the payload's click action.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;

import java.util.UUID;

/**
 * Funcionalidad para generar las notificaciones a partir del servicio de Push en Firebase
 *
 */

public class NotificacionesMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Recibir las notificaciones
     *
     * @param remoteMessage mensaje recibido
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logged for every message, including those that are then ignored.
        Log.d("notification", "received");
        // Comprobar que el mensaje contiene payload.
        if (remoteMessage != null) {
            // Data-only messages have no notification part, so nothing is shown for them.
            if (remoteMessage.getNotification() != null) {
                sendNotification(remoteMessage.getNotification());
            }
        }
    }

    @Override
    public void onDeletedMessages() {

        // Only logs: messages the server dropped are not fetched again.
        Log.d("onDeletedMessages", "received");
    }

    /**
    * Notificacion android
    *
    * @param notificacion   con los datos de la notificación
    */
    private void sendNotification(RemoteMessage.Notification notificacion) {

        // One random int is both the PendingIntent request code and the notification id, so each
        // message shows as a separate notification instead of replacing the one before it.
        int identificador = UUID.randomUUID().hashCode();
        String title = notificacion.getTitle();
        String message = notificacion.getBody();
        String channelId = getString(R.string.default_notification_channel_id);

        //acción que tiene que hacer cuando se hace click en la notificación
        Intent intent = new Intent(notificacion.getClickAction());

        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that has the same request code.
        // The random code keeps each notification's tap action separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, identificador, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once it is tapped. BigTextStyle shows the full body
        // when the notification is expanded, while the collapsed view shows the title and text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                ;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //notificacion
        notificationManager.notify(identificador, notificationBuilder.build());
    }

}
