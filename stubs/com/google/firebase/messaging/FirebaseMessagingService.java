// Stand-in for Firebase Cloud Messaging (firebase-messaging is not served on Maven Central): the
// push host is not rebuilt, so this base service receives nothing by itself; a message built with
// RemoteMessage.Builder can be handed to onMessageReceived of a started subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
