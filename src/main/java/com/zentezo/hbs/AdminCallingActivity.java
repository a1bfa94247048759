/*
 * Lets a user start a QuickBlox audio or video call with someone picked from a list. An admin
 * searches users by keyword, and anyone else sees the admin list loaded from the server. Both
 * network callbacks refill the shared adminCallerModels list that AdminCallAdapter renders.
 * Tapping a row's call icon stores the row in selectedUser, and startLoadUsers looks up that
 * person's QuickBlox account by tag and caches it in dbManager. startCall then builds a session
 * from the cached opponents, stores it in WebRtcSessionManager and opens CallActivity.
 */
package com.zentezo.hbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zentezo.hbs.apicall.SendVideoCallingNotificationTask;
import com.zentezo.hbs.videocalling.activities.BaseActivity;
import com.zentezo.hbs.videocalling.activities.CallActivity;
import com.zentezo.hbs.videocalling.activities.PermissionsActivity;
import com.zentezo.hbs.videocalling.db.QbUsersDbManager;
import com.zentezo.hbs.videocalling.services.CallService;
import com.zentezo.hbs.videocalling.utils.CollectionsUtils;
import com.zentezo.hbs.videocalling.utils.Consts;
import com.zentezo.hbs.videocalling.utils.PermissionsChecker;
import com.zentezo.hbs.videocalling.utils.UsersUtils;
import com.zentezo.hbs.videocalling.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reached through start, which puts the "isRunForCall" extra that initFields and onNewIntent read
 * back; when true and a WebRTC session already exists, the screen hands straight over to
 * CallActivity.
 */
public class AdminCallingActivity extends BaseActivity {

    private static final String TAG = AdminCallingActivity.class.getSimpleName();

    private static final long ON_ITEM_CLICK_DELAY = TimeUnit.SECONDS.toMillis(10);
    private QBUser currentUser;
    private QbUsersDbManager dbManager;
    private boolean isRunForCall;
    /**
     * Set in initFields; the session checks in onCreate and onNewIntent dereference it, so they
     * must run after initFields.
     */
    private WebRtcSessionManager webRtcSessionManager;
    Button btnGo;
    RecyclerView recylerUsers;
    EditText autocomplterDriverorPassenger;
    /**
     * Assigned by the row click listeners right before startLoadUsers, then read for the lookup
     * tag and the notification target.
     */
    AdminCallerModel selectedUser;
    /**
     * One backing list for both admin results and search results; each response clears it before
     * adding rows.
     */
    ArrayList<AdminCallerModel> adminCallerModels = new ArrayList<>();
    AdminCallAdapter adminCallAdapter;

    public static void start(Context context, boolean isRunForCall) {
        Intent intent = new Intent(context, AdminCallingActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so this activity becomes the
        // root of a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isRunForCall", isRunForCall);
        context.startActivity(intent);
    }


    @Override
    protected View getSnackbarAnchorView() {
        return null;
    }
    private PermissionsChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_calling_activity);
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        TextView adminCallText=(TextView)findViewById(R.id.adminCallText);
        LinearLayout linIsAdmin=(LinearLayout)findViewById(R.id.linIsAdmin);
        autocomplterDriverorPassenger=(EditText)findViewById(R.id.autocomplterDriverorPassenger);
        recylerUsers=(RecyclerView)findViewById(R.id.recylerUsers);
        recylerUsers.setHasFixedSize(true);
        recylerUsers.setLayoutManager(new LinearLayoutManager(this));
        adminCallAdapter=new AdminCallAdapter();
        recylerUsers.setAdapter(adminCallAdapter);
        // The "Admin List" setting is a comma-separated list of user ids, and contains compares
        // exact strings, so an entry written as " 34" after a comma would not match user 34.
        String adminListString= PrefUtils.getAppSettingByName("Admin List").getValueStr();
        String adminIds[]=adminListString.split(",");
        // This local user profile is only used for the admin check; the currentUser field is a
        // separate QBUser filled later in initFields.
        UserProf currentUser=PrefUtils.getCurrentUser(this);
        List<String> lstAdminIds= Arrays.asList(adminIds);
        if(lstAdminIds.contains(String.valueOf(currentUser.getUser_id()))){
            adminCallText.setText("Search User");
            linIsAdmin.setVisibility(View.VISIBLE);
            autocomplterDriverorPassenger.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            btnGo=(Button) findViewById(R.id.btnGo);
            btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before the length test, so "  abcd " counts as 4
                    // characters and shows the toast instead of searching.
                    if(autocomplterDriverorPassenger.getText().toString().trim().length()<5){
                        Toast.makeText(AdminCallingActivity.this, "At least enter five character for search", Toast.LENGTH_SHORT).show();
                    }else{
                        getSearchResult(autocomplterDriverorPassenger.getText().toString().trim());
                    }
                }
            });
        }else{
            adminCallText.setText("Calling to Admin");
            linIsAdmin.setVisibility(View.GONE);
            // Non-admins get no search box; the list fills with admins as soon as the request
            // returns.
            getAdminList();
        }
        // If BaseActivity already supplied an action bar only the back arrow is tinted white;
        // otherwise the layout toolbar is installed with an empty title first.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } else if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
        // initFields must come before the check below because it sets isRunForCall and
        // webRtcSessionManager.
        initFields();
        initDefaultActionBar();
        // Reopening with an active call jumps to CallActivity and finishes this screen so Back
        // does not land here.
        if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
            CallActivity.start(this, true);
            finish();
        }
        checker = new PermissionsChecker(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, this path opens CallActivity without finishing, and leaves isRunForCall
        // unchanged when the intent has no extras.
        if (intent.getExtras() != null) {
            isRunForCall = intent.getExtras().getBoolean("isRunForCall");
            if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
                CallActivity.start(this, true);
            }
        }
    }

    private void startPermissionsActivity(boolean checkOnlyAudio) {
        PermissionsActivity.startActivity(this, checkOnlyAudio, Consts.PERMISSIONS);
    }

    private void initFields() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isRunForCall = bundle.getBoolean("isRunForCall");
        }
        currentUser = sharedPrefsHelper.getQbUser();
        dbManager = QbUsersDbManager.getInstance(getApplicationContext());
        webRtcSessionManager = WebRtcSessionManager.getInstance(getApplicationContext());
    }

    /**
     * Returns false and starts a re-login through CallService when the chat connection is down, so
     * the caller skips the call this time and the user must tap again once connected.
     */
    private boolean isLoggedInChat() {
        if (!QBChatService.getInstance().isLoggedIn()) {
            Toaster.shortToast(R.string.dlg_signal_error);
            tryReLoginToChat();
            return false;
        }
        return true;
    }

    private void tryReLoginToChat() {
        if (sharedPrefsHelper.hasQbUser()) {
            CallService.start(this, sharedPrefsHelper.getQbUser());
        }
    }

    /**
     * Opponents come from dbManager rather than selectedUser, so this depends on startLoadUsers
     * having saved the looked-up QuickBlox users just before.
     */
    private void startCall(boolean isVideoCall) {
        Log.d(TAG, "startCall()");
        ArrayList<Integer> opponentsList = CollectionsUtils.getIdsSelectedOpponents(dbManager.getAllUsers());
        QBRTCTypes.QBConferenceType conferenceType = null;
        if (isVideoCall) {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
        } else {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        }
        QBRTCSession newQbRtcSession = QBRTCClient.getInstance(getApplicationContext()).createNewSessionWithOpponents(opponentsList, conferenceType);
        // The new session is stored in the shared WebRtcSessionManager before CallActivity starts,
        // the same store onCreate and onNewIntent query with getCurrentSession.
        WebRtcSessionManager.getInstance(this).setCurrentSession(newQbRtcSession);
        SendVideoCallingNotificationTask notificationTask = new SendVideoCallingNotificationTask();
        // The notification is keyed by the app user id of selectedUser, not by the QuickBlox id.
        notificationTask.execute(String.valueOf(selectedUser.getId()));
        CallActivity.start(AdminCallingActivity.this, false);
        Log.d(TAG, "conferenceType = " + conferenceType);
    }


    private void initActionBarWithSelectedUsers(int countSelectedUsers) {
        // Any count above 1 uses the plural title, and 0 or 1 use the singular one; for 3 the
        // plural format string receives 3.
        String titleUsersCount = countSelectedUsers > 1 ? getString(R.string.tile_many_users_selected) :
                getString(R.string.title_one_user_selected);
        setActionBarTitle(String.format(titleUsersCount, countSelectedUsers));
    }

    /**
     * Push unsubscription and the CallService logout run before the local data and the server-side
     * user are removed.
     */
    private void logOut() {
        unsubscribeFromPushes();
        startLogoutCommand();
        removeAllUserData();
    }

    private void startLogoutCommand() {
        CallService.logout(this);
    }

    private void unsubscribeFromPushes() {
        SubscribeService.unSubscribeFromPushes(this);
    }

    private void removeAllUserData() {
        UsersUtils.removeUserData(getApplicationContext());
        // Uses the currentUser field from initFields; failures are only logged, so logout goes
        // ahead either way.
        requestExecutor.deleteCurrentUser(currentUser.getId(), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                Log.d(TAG, "Current user was deleted from QB");
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "Current user wasn't deleted from QB " + e);
            }
        });
    }

    private void showSettings() {
    }

    private void startLoadUsers(final boolean isVideoCall) {
        // QuickBlox users are tagged with "ID" followed by the app user id
        String tag = "ID" + selectedUser.getId();
        // The progress dialog is hidden in both callbacks, so every outcome of the lookup closes
        // it.
        showProgressDialog(R.string.dlg_loading_opponents);
        requestExecutor.loadUsersByTag(tag, new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                hideProgressDialogBase();
                // An empty result means the person has no QuickBlox account, which gets the same
                // dialog as a failed request.
                if (users != null && users.size() > 0) {
                    dbManager.saveAllUsers(users, true);
                    if (isVideoCall) {
                        // The call is attempted first and the permission screen is opened
                        // afterwards, so a missing permission does not stop startCall from
                        // running.
                        if (isLoggedInChat()) {
                            startCall(true);
                        }
                        if (checker.lacksPermissions(Consts.PERMISSIONS)) {
                            startPermissionsActivity(false);
                        }
                    } else {
                        if (isLoggedInChat()) {
                            startCall(false);
                        }
                        // Audio calls check only the second entry of Consts.PERMISSIONS and pass
                        // true for audio-only to the permission screen.
                        if (checker.lacksPermissions(Consts.PERMISSIONS[1])) {
                            startPermissionsActivity(true);
                        }
                    }
                } else {
                    PrefUtils.showAlertDialog(AdminCallingActivity.this, "Call Error", "This user can be reached via Telephone/email only");
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                hideProgressDialogBase();
                PrefUtils.showAlertDialog(AdminCallingActivity.this, "Call Error", "This user can be reached via Telephone/email only");
            }
        });
    }

    /**
     * Loads the admins for non-admin users. The list is cleared first, and the adapter is notified
     * in finally, so a failed request or a malformed body leaves an empty list under the server error.
     */
    void getAdminList() {
        Ion.with(this)

                .load("https://api.service.example/service/admin_user_list.php")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When e is set, result is null, so the try below parses nothing and the
                        // cleared list is what the adapter shows.
                        adminCallerModels.clear();
                        if (e != null)
                            PrefUtils.showAlertDialog(AdminCallingActivity.this, "Error", getString(R.string.server_error));
                        try {
                            if (result != null) {
                                // Gson returns null for a missing "status" member, so a body
                                // without it throws here and lands in the catch with the error
                                // dialog.
                                boolean status = result.get("status").getAsBoolean();
                                if (status) {
                                    JsonArray jsonArray = result.get("data").getAsJsonArray();
                                    if (jsonArray != null && jsonArray.size() > 0) {
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            // Each array element is handed to AdminCallerModel as
                                            // a JSON string; an element that is not an object
                                            // throws and stops the loop, keeping the rows already
                                            // added.
                                            adminCallerModels.add(new AdminCallerModel(jsonArray.get(i).getAsJsonObject().toString()));
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PrefUtils.showAlertDialog(AdminCallingActivity.this, "Error", getString(R.string.server_error));
                        } finally {
                            adminCallAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Same parsing as getAdminList. A null result throws inside the try, so a failed request also
     * ends with an empty list and the server error.
     */
    void getSearchResult(String name) {
        Ion.with(this)
                .load("https://api.service.example/service/search_user.php")
                .setBodyParameter("keyword", name)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        adminCallerModels.clear();
                        try {
                            // No null check here: a failed request makes result null, and the
                            // resulting exception is what shows the error dialog.
                            boolean status = result.get("status").getAsBoolean();
                            if (status) {
                                JsonArray jsonArray = result.get("data").getAsJsonArray();
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        adminCallerModels.add(new AdminCallerModel(jsonArray.get(i).getAsJsonObject().toString()));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PrefUtils.showAlertDialog(AdminCallingActivity.this, "Error", getString(R.string.server_error));
                        } finally {
                            adminCallAdapter.notifyDataSetChanged();
                        }
                    }
                });


    }


    /**
     * Holds the name label and the two call icons of one admin_call_list_item row.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView txtName;
        public ImageView audio_call;
        public ImageView video_call;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            audio_call = (ImageView) itemView.findViewById(R.id.audio_call);
            video_call = (ImageView) itemView.findViewById(R.id.video_call);

        }
    }

    /**
     * Reads adminCallerModels directly, so every change to that list must be followed by
     * notifyDataSetChanged, as both network callbacks do in finally.
     */
    class AdminCallAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.admin_call_list_item, null);
            RecyclerViewHolders recyclerViewHolders = new RecyclerViewHolders(view);
            return recyclerViewHolders;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
            holder.txtName.setText(adminCallerModels.get(position).getName());
            holder.audio_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is used to read the list when clicked, so
                    // the tap picks whatever row the list holds at that index at that moment.
                    selectedUser = adminCallerModels.get(position);
                    startLoadUsers(false);
                }
            });
            holder.video_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedUser = adminCallerModels.get(position);
                    startLoadUsers(true);
                }
            });

        }


        @Override
        public int getItemCount() {
            return adminCallerModels.size();
        }

        /**
         * Returns the model at a list index; it throws for indexes outside the current list.
         */
        public AdminCallerModel getItemPosition(int position) {
            return adminCallerModels.get(position);
        }

    }

}
