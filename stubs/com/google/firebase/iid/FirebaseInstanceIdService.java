// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid): an Android Service
// whose onTokenRefresh the push host (a run or a test) calls. Creating it hands the app context to
// FirebaseInstanceId, which keeps the install's token in that context's preferences.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.getInstance().context = getApplicationContext();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
