/*
 * Process-wide holder of the one call session in progress; CallActivity reads it on creation and
 * clears it on hang-up, and it stays null until something sets it.
 */
package com.zentezo.hbs.videocalling.utils;

import android.content.Context;

import com.quickblox.videochat.webrtc.QBRTCSession;

public class WebRtcSessionManager {
    private static WebRtcSessionManager instance;
    private QBRTCSession currentSession;

    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager();
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession session) {
        currentSession = session;
    }
}
