/*
 * Screen for the call in progress. It reads the session held by WebRtcSessionManager and shows
 * whether the call is incoming or outgoing, the opponents' names and the audio or video type; on
 * hang-up it ends the session, clears it from the manager and closes.
 */
package com.zentezo.hbs.videocalling.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.zentezo.hbs.R;
import com.zentezo.hbs.videocalling.db.QbUsersDbManager;
import com.zentezo.hbs.videocalling.utils.WebRtcSessionManager;

import java.util.ArrayList;

public class CallActivity extends BaseActivity {
    private static final String EXTRA_IS_INCOMING_CALL = "is_incoming_call";

    public static void start(Context context, boolean isIncomingCall) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_IS_INCOMING_CALL, isIncomingCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no session, or an ended one, the screen closes before inflating its layout; the
        // return keeps the view lookups below from running.
        final QBRTCSession session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        if (session == null || session.isEnded()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_call);
        ArrayList<String> names = new ArrayList<>();
        // Names come from the local user cache in its id order, and an opponent missing from the
        // cache is left out; for example, opponents 7 and 12 with only 7 cached give just that one
        // name.
        for (QBUser user : QbUsersDbManager.getInstance(this).getAllUsers()) {
            if (session.getOpponents().contains(user.getId())) {
                names.add(user.getFullName());
            }
        }
        ((TextView) findViewById(R.id.text_call_status)).setText(getIntent().getBooleanExtra(EXTRA_IS_INCOMING_CALL, false)
                ? R.string.call_incoming : R.string.call_outgoing);
        ((TextView) findViewById(R.id.text_callee)).setText(TextUtils.join(", ", names));
        ((TextView) findViewById(R.id.text_call_type)).setText(session.getConferenceType() == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                ? R.string.call_type_video : R.string.call_type_audio);
        // Clearing the manager's session means a later start of this screen finds none and closes
        // at once.
        findViewById(R.id.button_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.hangUp();
                WebRtcSessionManager.getInstance(CallActivity.this).setCurrentSession(null);
                finish();
            }
        });
    }

    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.text_callee);
    }
}
