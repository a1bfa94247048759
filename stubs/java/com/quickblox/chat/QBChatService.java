// Stand-in for the QuickBlox SDK's chat connection: a login flag set after the account's password is checked.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private volatile boolean loggedIn;

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Only checks the password through QBUsers and sets a flag, whereas QuickBlox connects to its
     * chat server.
     */
    public void login(QBUser user, final QBEntityCallback<Void> callback) {
        QBUsers.signIn(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loggedIn = true;
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    public void logout() {
        loggedIn = false;
    }
}
