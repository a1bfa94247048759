// Stand-in for the QuickBlox SDK's call session: its opponents, its type and whether it was hung up.
package com.quickblox.videochat.webrtc;

import java.util.ArrayList;
import java.util.List;

public class QBRTCSession {
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private boolean ended;

    QBRTCSession(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.opponents = new ArrayList<>(opponents);
        this.conferenceType = conferenceType;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public void hangUp() {
        ended = true;
    }

    public boolean isEnded() {
        return ended;
    }
}
