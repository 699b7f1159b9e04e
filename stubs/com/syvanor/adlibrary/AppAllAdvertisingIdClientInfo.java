// Stand-in for the advertising id client of the offerwall library (com.syvanor.adlibrary), which
// asks Google Play services for the device's advertising id: here this install's id, a random UUID
// made once and kept in the app's preferences "advertising_id".
package com.syvanor.adlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppAllAdvertisingIdClientInfo {

    public static synchronized AdInfo getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new AdInfo(id);
    }

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
