// Stand-in for the QuickBlox SDK's push subscription: dropping it discards this install's push token.
package com.quickblox.messages.services;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class SubscribeService {
    public static void unSubscribeFromPushes(Context context) {
        context.getSharedPreferences(FirebaseInstanceId.PREFS, Context.MODE_PRIVATE).edit().remove(FirebaseInstanceId.KEY_TOKEN).apply();
    }
}
