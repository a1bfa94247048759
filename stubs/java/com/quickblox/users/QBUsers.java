// Stand-in for the QuickBlox SDK's user service: accounts kept in memory, answers on the main looper.
package com.quickblox.users;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class QBUsers {
    /**
     * Accounts live only in this static map, empty at start and lost when the process ends, unlike
     * QuickBlox, which keeps them on its server.
     */
    private static final Map<Integer, QBUser> USERS = new LinkedHashMap<>();
    private static int lastId;

    public static synchronized void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        if (findByLogin(user.getLogin()) != null) {
            fail(callback, 422, "login has already been taken");
            return;
        }
        QBUser stored = copy(user);
        stored.setId(++lastId);
        stored.setPassword(user.getPassword());
        USERS.put(stored.getId(), stored);
        succeed(callback, copy(stored));
    }

    public static synchronized void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUser stored = findByLogin(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            fail(callback, 401, "Unauthorized");
            return;
        }
        succeed(callback, copy(stored));
    }

    public static synchronized void deleteUser(int id, QBEntityCallback<Void> callback) {
        if (USERS.remove(id) == null) {
            fail(callback, 404, "Entity you are looking for was not found");
            return;
        }
        succeed(callback, null);
    }

    public static synchronized void getUsersByTags(String tag, QBEntityCallback<ArrayList<QBUser>> callback) {
        ArrayList<QBUser> users = new ArrayList<>();
        for (QBUser stored : USERS.values()) {
            if (stored.getTags() != null && stored.getTags().contains(tag)) {
                users.add(copy(stored));
            }
        }
        succeed(callback, users);
    }

    private static QBUser findByLogin(String login) {
        for (QBUser stored : USERS.values()) {
            if (stored.getLogin().equals(login)) {
                return stored;
            }
        }
        return null;
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setFullName(user.getFullName());
        if (user.getTags() != null) {
            StringifyArrayList<String> tags = new StringifyArrayList<>();
            tags.addAll(user.getTags());
            copy.setTags(tags);
        }
        return copy;
    }

    private static <T> void succeed(final QBEntityCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, null);
            }
        });
    }

    private static void fail(final QBEntityCallback<?> callback, int code, String message) {
        final QBResponseException e = new QBResponseException(code, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
