// Stand-in for the QuickBlox sample core's preferences helper: the saved QuickBlox user in SharedPreferences.
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.CoreApp;
import com.quickblox.users.model.QBUser;

import java.util.Arrays;

public class SharedPrefsHelper {
    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";
    private static final String QB_USER_TAGS = "qb_user_tags";
    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return CoreApp.getInstance().getSharedPreferences("qb_user_data", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void saveQbUser(QBUser user) {
        prefs().edit()
                .putInt(QB_USER_ID, user.getId())
                .putString(QB_USER_LOGIN, user.getLogin())
                .putString(QB_USER_PASSWORD, user.getPassword())
                .putString(QB_USER_FULL_NAME, user.getFullName())
                .putString(QB_USER_TAGS, user.getTags() == null ? null : TextUtils.join(",", user.getTags()))
                .apply();
    }

    public boolean hasQbUser() {
        return prefs().contains(QB_USER_LOGIN);
    }

    public QBUser getQbUser() {
        if (!hasQbUser()) {
            return null;
        }
        SharedPreferences p = prefs();
        QBUser user = new QBUser();
        user.setId(p.getInt(QB_USER_ID, 0));
        user.setLogin(p.getString(QB_USER_LOGIN, null));
        user.setPassword(p.getString(QB_USER_PASSWORD, null));
        user.setFullName(p.getString(QB_USER_FULL_NAME, null));
        String tags = p.getString(QB_USER_TAGS, null);
        if (tags != null) {
            StringifyArrayList<String> list = new StringifyArrayList<>();
            list.addAll(Arrays.asList(tags.split(",")));
            user.setTags(list);
        }
        return user;
    }

    public void clearAllData() {
        prefs().edit().clear().apply();
    }
}
