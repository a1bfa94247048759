// Stand-in for Firebase instance id: one push token per install, kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.sample.core.CoreApp;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String PREFS = "firebase_iid";
    public static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Gives a random UUID kept in SharedPreferences, unlike Firebase, whose tokens come from its
     * servers.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = CoreApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
