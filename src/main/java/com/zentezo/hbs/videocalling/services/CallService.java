/*
 * Started service that logs the chat user in or out. start puts the user and an optional
 * PendingIntent in the intent, and onStartCommand begins an asynchronous chat login. When the
 * callback fires, sendResult reports success or the error message back through that PendingIntent.
 * logout sends a flagged intent instead, which logs out and stops the service.
 */
package com.zentezo.hbs.videocalling.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.zentezo.hbs.videocalling.utils.Consts;

public class CallService extends Service {
    private static final String TAG = CallService.class.getSimpleName();
    private static final String EXTRA_USER = "qb_user";
    private static final String EXTRA_PENDING_INTENT = "pending_intent";
    private static final String EXTRA_LOGOUT = "logout";

    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_USER, qbUser);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
    }

    public static void start(Context context, QBUser qbUser) {
        start(context, qbUser, null);
    }

    public static void logout(Context context) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_LOGOUT, true);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The logout flag takes priority over any user carried in the intent.
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            QBChatService.getInstance().logout();
            // Only the logout branch stops the service; stopSelf(startId) stops it only if no
            // newer start request has arrived since.
            stopSelf(startId);
            // START_NOT_STICKY tells the system not to recreate the service for this request if it
            // is killed.
            return START_NOT_STICKY;
        }
        // Read before the asynchronous call so both callbacks can use it as a final local.
        final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        QBChatService.getInstance().login((QBUser) intent.getSerializableExtra(EXTRA_USER), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                sendResult(pendingIntent, true, null);
            }

            @Override
            public void onError(QBResponseException e) {
                sendResult(pendingIntent, false, e.getMessage());
            }
        });
        return START_NOT_STICKY;
    }

    private void sendResult(PendingIntent pendingIntent, boolean isSuccess, String errorMessage) {
        // Callers that started the service without a PendingIntent get no report.
        if (pendingIntent == null) {
            return;
        }
        Intent result = new Intent()
                .putExtra(Consts.EXTRA_LOGIN_RESULT, isSuccess)
                .putExtra(Consts.EXTRA_LOGIN_ERROR_MESSAGE, errorMessage);
        try {
            // The receiver gets Consts.EXTRA_LOGIN_RESULT_CODE with the boolean outcome and the
            // error message, which is null on success.
            pendingIntent.send(this, Consts.EXTRA_LOGIN_RESULT_CODE, result);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent loses the result after it is logged.
            Log.e(TAG, "Login result not delivered", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
