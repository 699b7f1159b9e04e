/*
 * Handles a refreshed Firebase instance token in a fixed order. First it stores the token under
 * "regId" in the "ah_firebase" preferences. Next it subscribes to the "main" topic and, when
 * "UserInfo" holds a gender, registers the user again through LoginController. Last it sends a
 * local "registrationComplete" broadcast carrying the token.
 */
package com.chat.bora.service.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.chat.bora.controller.LoginController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving comes first, so the token is already stored by the time re-registration runs or
        // receivers hear the broadcast.
        saveRegId(refreshedToken);
        handleToken(refreshedToken);

        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void handleToken(String refreshedToken) {
        FirebaseMessaging.getInstance().subscribeToTopic("main");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        /*
        Re-register the user if a gender has been saved
        */
        if (!prefs.getString("Gender", "default").equals("default")) {
            // The check above rules out the "default" fallback, so the stored gender is what gets
            // sent.
            new LoginController(getApplicationContext()).registerUser(prefs.getString("Gender",
                    "default"));
        }
    }

    private void saveRegId(String refreshedToken) {
        SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", refreshedToken);
        // commit writes synchronously before returning, so later reads of "regId" see the new
        // token; its boolean result is not checked.
        editor.commit();
    }
}
