// Stand-in for Google's com.google.firebase.messaging.FirebaseMessagingService, for running the app
// here without Google Play services: a plain Service; messages are delivered only by the host (tests)
// calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
