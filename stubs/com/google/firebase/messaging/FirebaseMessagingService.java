// Stand-in for Firebase Cloud Messaging's service (not served by any registry): a plain Service; a message the test
// hands to onMessageReceived is what Google Play services would deliver.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
