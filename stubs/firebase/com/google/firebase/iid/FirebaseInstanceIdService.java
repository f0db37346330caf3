// Stand-in for Google's com.google.firebase.iid.FirebaseInstanceIdService, for running the app here
// without Google Play services: a plain Service; nothing calls onTokenRefresh but the host (tests).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
