/*
 * Wipes the user's stored data: all shared preferences and every row of the local user cache.
 */
package com.zentezo.hbs.videocalling.utils;

import android.content.Context;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.zentezo.hbs.videocalling.db.QbUsersDbManager;

public class UsersUtils {
    public static void removeUserData(Context context) {
        SharedPrefsHelper.getInstance().clearAllData();
        QbUsersDbManager.getInstance(context).clearDB();
    }
}
