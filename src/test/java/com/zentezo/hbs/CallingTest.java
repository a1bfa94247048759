/*
 * Robolectric tests of calling between the app's users and its admins over QuickBlox. Each test
 * logs in through AppWalk steps, then checks the QuickBlox account, the chat login, the WebRTC
 * call session and the screens the app reaches. Accounts are made, found and deleted directly
 * through QBUsers with the no-op Done callback. idle() runs the main looper so those callbacks
 * have finished before a helper returns. Pushes are counted from a server list, so a test compares
 * the count before and after a call.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.zentezo.hbs.videocalling.activities.CallActivity;
import com.zentezo.hbs.videocalling.activities.PermissionsActivity;
import com.zentezo.hbs.videocalling.db.QbUsersDbManager;
import com.zentezo.hbs.videocalling.utils.WebRtcSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWalk.PendingResults.class)
public class CallingTest {
    /**
     * ONLINE is the toast shown once the chat login succeeds, and logIn waits for it. Accounts
     * made with PASSWORD can be signed into by the app, while another password makes its sign-up
     * fail, as the second test shows.
     */
    static final String ONLINE = "Voice Portal login success", PASSWORD = "<QUICKBLOX_USER_PASSWORD>";
    final AppWalk host = new AppWalk();

    /** The QuickBlox stand-in, its chat flag and the call session outlive a test in one sandbox: start without them. */
    @Before
    public void noQuickBloxAccounts() {
        // Only the two tags the app's accounts carry are cleared, and each account found is
        // deleted from inside the search callback.
        for (String tag : new String[]{"ID1", "ID2"})
            QBUsers.getUsersByTags(tag, new Done<ArrayList<QBUser>>() {
                @Override
                public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                    for (QBUser u : users) QBUsers.deleteUser(u.getId(), new Done<Void>());
                }
            });
        // Two idle passes: the first lets the tag searches answer and queue their deletes, and the
        // second lets those deletes finish before the test starts.
        idle();
        idle();
        QBChatService.getInstance().logout();
        WebRtcSessionManager.getInstance(host.app()).setCurrentSession(null);
    }

    @Test
    public void logInGoesOnlineThroughTheQuickBloxSignUpAndTheChatLoginResult() {
        // logIn allows up to 90 seconds for the ONLINE toast, which appears only after the app's
        // QuickBlox sign-up and chat login have both answered.
        ZentezoMainActivity main = logIn("tess@example.com", "secret1", ONLINE);
        assertEquals(R.drawable.ic_menu_online, onlineIcon());
        assertTrue(QBChatService.getInstance().isLoggedIn());
        QBUser saved = SharedPrefsHelper.getInstance().getQbUser();
        assertEquals("2", saved.getLogin());
        assertEquals(Collections.singletonList("ID2"), saved.getTags());
        assertEquals(1, accounts("ID2").size());
        assertTrue(main.isOnlineStatus);
    }

    @Test
    public void takenLoginWithOtherPasswordStaysOfflineAndTheMenuRetriesThroughSignInDeleteSignUp() {
        // An account already holding login "2" under another password makes the app's sign-up
        // fail: it shows sign_up_error, keeps the offline icon and saves no QuickBlox user.
        int foreign = signUp("2", "ID2", "other password");
        logIn("tess@example.com", "secret1", host.app().getString(R.string.sign_up_error));
        assertEquals(R.drawable.ic_menu_offline, onlineIcon());
        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());

        QBUsers.deleteUser(foreign, new Done<Void>());
        // Swapping in an account with PASSWORD lets the retry sign in. The new id checked below
        // shows the app then deleted that account and signed up again.
        int earlier = signUp("2", "ID2", PASSWORD);
        ShadowToast.reset();
        host.step("back");
        host.step("menu:Online Status");
        assertTrue(host.settleUntil(() -> ONLINE.equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertEquals(R.drawable.ic_menu_online, onlineIcon());
        ArrayList<QBUser> now = accounts("ID2");
        assertEquals(1, now.size());
        assertNotEquals(earlier, (int) now.get(0).getId());
        assertEquals(now.get(0).getId(), SharedPrefsHelper.getInstance().getQbUser().getId());
    }

    @Test
    public void userCallsTheAdminByVideoAndAudioAndAPushReachesTheAdmin() {
        // ada is the admin account's id, and the video session's opponents must be exactly this
        // one id.
        int ada = signUp("1", "ID1", PASSWORD);
        logIn("tess@example.com", "secret1", ONLINE);
        host.step("back");
        // "Admin List" ids match as exact strings: " 2" is not user 2
        PrefUtils.APP_IMAGES.add(0, new ImageItem("{\"name\":\"Admin List\",\"valueStr\":\"1, 2\"}"));
        host.step("click:btnCalling");
        assertTrue(host.top() instanceof AdminCallingActivity);
        // Logged in as a user, the calling screen offers the admins; logged in as an admin, it
        // offers a search, as the last test shows.
        assertEquals("Calling to Admin", text(R.id.adminCallText));
        assertTrue(host.settleUntil(() -> host.find("Ada Admin") != null, 30000));

        // The push count is taken before the call, so the later check expects exactly one more.
        int pushes = pushesTo(1);
        host.step("click:video_call");
        host.step("allow");
        assertTrue(host.settleUntil(() -> host.top() instanceof CallActivity, 30000));
        QBRTCSession session = WebRtcSessionManager.getInstance(host.app()).getCurrentSession();
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, session.getConferenceType());
        assertEquals(Collections.singletonList(ada), session.getOpponents());
        assertEquals("Ada Admin", QbUsersDbManager.getInstance(host.app()).getAllUsers().get(0).getFullName());
        assertEquals("Ada Admin", text(R.id.text_callee));
        assertEquals("Video call", text(R.id.text_call_type));
        assertTrue(host.settleUntil(() -> pushesTo(1) == pushes + 1, 30000));

        // Hanging up ends the session, clears the current session and returns to the calling
        // screen.
        host.step("click:button_hang_up");
        assertTrue(session.isEnded());
        assertNull(WebRtcSessionManager.getInstance(host.app()).getCurrentSession());
        assertTrue(host.top() instanceof AdminCallingActivity);

        host.step("click:audio_call");
        assertTrue(host.settleUntil(() -> host.top() instanceof CallActivity, 30000));
        assertEquals("Audio call", text(R.id.text_call_type));
        host.step("back");
        assertTrue(host.top() instanceof AdminCallingActivity);

        // opened for a running call, the calling screen hands over to the call screen
        AdminCallingActivity.start(host.app(), true);
        host.settle();
        assertTrue(host.top() instanceof CallActivity);
        // The calling screen stays under the call screen on the host's stack, second from the top.
        assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof AdminCallingActivity);
    }

    @Test
    public void adminSearchesFiveCharactersOrMoreAndCallsOnlyUsersWithAnAccountWhileChatIsUp() {
        logIn("admin@example.com", "admin123", ONLINE);
        host.step("back");
        host.step("click:btnCalling");
        assertEquals("Search User", text(R.id.adminCallText));
        // The typed text is trimmed before the length check. "  Tess " holds four letters once
        // trimmed, under five, so the search is refused, while "Tester" has six.
        host.step("type:autocomplterDriverorPassenger=  Tess ");
        host.step("click:btnGo");
        assertEquals("At least enter five character for search", ShadowToast.getTextOfLatestToast());
        host.step("type:autocomplterDriverorPassenger=Tester");
        host.step("click:btnGo");
        assertTrue(host.settleUntil(() -> host.find("Tess Tester") != null, 30000));

        // No ID2 account exists yet, since @Before removed them, so calling this user only offers
        // telephone or email.
        host.step("click:audio_call");
        assertTrue(host.settleUntil(() -> shownDialog() != null, 30000));
        assertTrue(host.screen().contains("This user can be reached via Telephone/email only"));
        shownDialog().dismiss();

        // Now the account exists but chat is logged out. The call fails with dlg_signal_error, no
        // session is made, the permissions screen opens and chat logs in again.
        signUp("2", "ID2", PASSWORD);
        QBChatService.getInstance().logout();
        host.step("click:audio_call");
        assertTrue(host.settleUntil(() -> host.top() instanceof PermissionsActivity, 30000));
        assertEquals(host.app().getString(R.string.dlg_signal_error), ShadowToast.getTextOfLatestToast());
        assertNull(WebRtcSessionManager.getInstance(host.app()).getCurrentSession());
        assertTrue(host.settleUntil(() -> QBChatService.getInstance().isLoggedIn(), 30000));
    }

    /**
     * Starts the app, logs in and waits up to 90 seconds for the given toast, whichever outcome it
     * reports, then returns the main activity through StartTest.main.
     */
    ZentezoMainActivity logIn(String email, String password, String toast) {
        host.start();
        host.step("type:input_email=" + email);
        host.step("type:input_password=" + password);
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 90000));
        return StartTest.main(host);
    }

    int onlineIcon() {
        // Reads which drawable resource the Online Status icon was made from, via the static menu
        // the main activity keeps.
        return shadowOf(ZentezoMainActivity.mOptionMenu.findItem(R.id.actionOnlineStatus).getIcon()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so settleUntil can wait for a new one to show.
        return d != null && d.isShowing() ? d : null;
    }

    /** A QuickBlox account made by another install of the app. */
    static int signUp(String login, String tag, String password) {
        QBUser u = new QBUser();
        u.setLogin(login);
        // Login "1" gets the admin's full name and any other login gets the user's, matching the
        // names the screens are expected to show.
        u.setFullName(login.equals("1") ? "Ada Admin" : "Tess Tester");
        u.setPassword(password);
        StringifyArrayList<String> tags = new StringifyArrayList<>();
        tags.add(tag);
        u.setTags(tags);
        // A one-element array lets the anonymous callback hand the id back, since the callback
        // cannot assign a local variable.
        final int[] id = new int[1];
        QBUsers.signUp(u, new Done<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                id[0] = result.getId();
            }
        });
        // If the sign-up fails, Done ignores the error and 0 is returned.
        idle();
        return id[0];
    }

    static ArrayList<QBUser> accounts(String tag) {
        final ArrayList<QBUser> found = new ArrayList<>();
        QBUsers.getUsersByTags(tag, new Done<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                found.addAll(users);
            }
        });
        idle();
        return found;
    }

    static int pushesTo(int userId) {
        try (InputStream in = new URL("http://www.api-host.example/service/push_msg_list.php?user_id=" + userId).openStream()) {
            // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces:
            // "aXbX" split on "X" gives three pieces, so two occurrences.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("Tess Tester is calling you", -1).length - 1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No-op callback: errors are swallowed, so helpers return their defaults instead of failing.
     */
    static class Done<T> implements QBEntityCallback<T> {
        @Override
        public void onSuccess(T result, Bundle params) {
        }

        @Override
        public void onError(QBResponseException e) {
        }
    }
}
