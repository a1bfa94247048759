/*
 * Thin pass-throughs to the user library's static calls for sign-up, sign-in, deletion by id and
 * lookup by tag. Each call hands its result or error to the callback it is given, and nothing is
 * cached here.
 */
package com.zentezo.hbs.videocalling.utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBResRequestExecutor {
    public void signUpNewUser(QBUser newUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(newUser, callback);
    }

    public void signInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(user, callback);
    }

    public void deleteCurrentUser(int currentUserId, QBEntityCallback<Void> callback) {
        QBUsers.deleteUser(currentUserId, callback);
    }

    public void loadUsersByTag(String tag, QBEntityCallback<ArrayList<QBUser>> callback) {
        QBUsers.getUsersByTags(tag, callback);
    }
}
