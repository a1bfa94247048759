/*
 * Hosts the main screen: a navigation drawer whose selections swap fragments into one frame, a
 * toolbar search box that forwards typed text to the category fragments, and a floating button
 * that acts only while the publish fragment is shown. onCreate chooses the first fragment from
 * intent extras, registers the device token and starts an ads fetch. displayAdsData, which handles
 * an ads response, then starts the chat sign-in chain: sign up, or on a 422 sign in, delete and
 * sign up again, then start CallService and sign in once more, which marks the user online in the
 * options menu. Separately, a Google API client connected in onStart checks permissions and
 * location settings, then writes high-accuracy fixes into the shared PrefUtils.mLastLocation.
 */
package com.zentezo.hbs;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zentezo.hbs.apicall.GetAdsDataTask;
import com.zentezo.hbs.apicall.GetAllSubCategoryTask;
import com.zentezo.hbs.apicall.RegisterDeviceTokenTask;
import com.zentezo.hbs.videocalling.activities.BaseActivity;
import com.zentezo.hbs.videocalling.services.CallService;
import com.zentezo.hbs.videocalling.utils.Consts;
import com.zentezo.hbs.videocalling.utils.QBEntityCallbackImpl;
import com.zentezo.hbs.videocalling.utils.UsersUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Zentezo main app activity hosting the navigation drawer and its fragments.
 */
public class ZentezoMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener, SearchView.OnQueryTextListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Password given to every chat user built by createQBUserWithCurrentData and set again in
     * loginToChat, so sign-up and the later sign-ins use the same credential.
     */
    private static final String DEFAULT_USER_PASSWORD = "<QUICKBLOX_USER_PASSWORD>";
    /**
     * Notification extras read in onCreate; isRequest is tested before type, so a request
     * notification wins when both flags are set.
     */
    boolean isFromNotification = false;
    boolean isRequest = false;
    boolean type = false;
    /**
     * Place from the "placeItem" extra; on a non-notification launch its detail screen is opened
     * on top of the home fragment.
     */
    PlaceItem placeItem;
    /**
     * Static, so it holds the button of the most recently created instance; it is hidden on each
     * back press and drawer selection and shown again only for the publish entry.
     */
    public static FloatingActionButton fab_search;
    String unique_id;
    NavigationView navigationView;
    UserProf userProf;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    Toolbar toolbar;
    /**
     * Static reference to the last inflated options menu; setOfflineStatusMenuIcon reads it from
     * async callbacks and does nothing while it is still null, before onCreateOptionsMenu has run.
     */
    static Menu mOptionMenu;
    /**
     * User handed to CallService in loginToChat, kept so onActivityResult can save it and sign it
     * in once the service reports its login result.
     */
    private QBUser userForSave;
    /**
     * Set true only in startOpponentsActivity at the end of the sign-in chain; it picks the online
     * or offline icon and stops the online-status menu item from starting another sign-in.
     */
    boolean isOnlineStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The client is only built here; connect() is called in onStart, and its onConnected
        // callback begins the location flow.
        buildGoogleApiClient();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The location updater service is started only when PrefUtils reports it is not already
        // running.
        if (!PrefUtils.isMyServiceRunning(LocationUpdaterService.class, ZentezoMainActivity.this)) {
            Intent intetn = new Intent(ZentezoMainActivity.this,
                    LocationUpdaterService.class);
            startService(intetn);
        }
        // Missing extras default to false or null, so a plain launch falls through to the home
        // fragment branch below.
        isFromNotification = getIntent().getBooleanExtra("noti", false);
        isRequest = getIntent().getBooleanExtra("isRequest", false);
        type = getIntent().getBooleanExtra("type", false);
        placeItem = (PlaceItem) this.getIntent().getSerializableExtra("placeItem");
        unique_id = getIntent().getStringExtra("unique_id");
        // Shows a snackbar when offline; the returned flag is not used here.
        checkConnection();
        fab_search = (FloatingActionButton) findViewById(R.id.fab_search);
        fab_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
                if (fragment instanceof PublishFragment) {
                    Intent intent = new Intent(ZentezoMainActivity.this, PublishNewPlaceActivity.class);
                    ZentezoMainActivity.this.startActivity(intent);
                    ZentezoMainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Notification launches go to requests when isRequest is set, else to news when type is
        // set, otherwise to messages, and check the matching drawer item.
        if (isFromNotification) {
            if (isRequest) {
                navigationView.setCheckedItem(R.id.nav_request_customer);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new RequestCustomerFragment()).commit();
            } else if (type) {
                navigationView.setCheckedItem(R.id.nav_news);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new NewsFragment()).commit();

            } else {
                navigationView.setCheckedItem(R.id.nav_message);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new MessageFragment()).commit();
            }
        } else {
            // Home has no drawer entry, so every item is unchecked before the home fragment is
            // committed.
            uncheckedAllItmes();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            // The detail activity is started after the home transaction is committed, so returning
            // from it lands on home.
            if (placeItem != null) {
                Intent intent = new Intent(ZentezoMainActivity.this, PlaceDetailActivity.class);
                intent.putExtra("place", placeItem);
                startActivity(intent);
                ZentezoMainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }
        }
        View hView = navigationView.getHeaderView(0);
        final CircleImageView imageViewProf = (CircleImageView) hView.findViewById(R.id.imageView);
        TextView userNameView = (TextView) hView.findViewById(R.id.txtUserName);
        // Reading the profile and filling the drawer header is wrapped so any exception is only
        // printed and the header is left as it is.
        try {
            userProf = PrefUtils.getCurrentUser(this);
            // Login type 3 always gets the guest image; otherwise a non-empty photo URL is loaded
            // through Picasso, and an empty one also falls back to the guest image.
            if (userProf.getLogin_type() == 3)
                imageViewProf.setImageResource(R.drawable.user_guest);
            else if (!userProf.getPhoto_url().isEmpty())
                Picasso.with(this).load(userProf.getPhoto_url()).fit().into(imageViewProf, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        Picasso.with(ZentezoMainActivity.this).load(R.drawable.user_guest).fit().into(imageViewProf);
                    }
                });
            else
                imageViewProf.setImageResource(R.drawable.user_guest);
            userNameView.setText(userProf.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the user id and the current Firebase instance token to the registration task.
        new RegisterDeviceTokenTask(ZentezoMainActivity.this).execute(String.valueOf(userProf.getUser_id()), FirebaseInstanceId.getInstance().getToken());

        new GetAdsDataTask(this).execute();


    }

    /**
     * Registers this activity for both connection and failure callbacks and adds only the Location
     * Services API; onConnectionFailed calls this again to replace the client.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void uncheckedAllItmes() {
        // Clears the checked state of the first eight drawer menu items by index, so the menu
        // needs at least eight items or getItem throws.
        for (int i = 0; i < 8; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * Handling back button functionality
     */
    @Override
    public void onBackPressed() {
        // The floating button is hidden on every back press, before the drawer or fragment is
        // looked at.
        fab_search.setVisibility(View.GONE);
        DrawerLayout drawer = (DrawerLayout) ZentezoMainActivity.this.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and the current fragment stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back navigation by fragment: category, subcategory and home-category lists return
            // home; a place list goes to its parent list; the classified and domestic lists go to
            // their parent screens; home asks to exit; any other fragment returns home.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
            if (fragment instanceof CategoryFragment) {
                uncheckedAllItmes();
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            } else if (fragment instanceof SubCategoryFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            } else if (fragment instanceof HomeCategoryFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            } else if (fragment instanceof PlaceByCategoryFragment) {
                PlaceByCategoryFragment placeByCategoryFragment = (PlaceByCategoryFragment) fragment;
                // A place list opened from a category reopens that category's subcategories,
                // passing the category under "main_cat_id"; without one it returns to the full
                // category list and checks its drawer item.
                if (placeByCategoryFragment.categoryItem != null) {
                    SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("main_cat_id", placeByCategoryFragment.categoryItem);
                    subCategoryFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, subCategoryFragment).commit();
                } else {
                    navigationView.setCheckedItem(R.id.nav_cate);
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new CategoryFragment()).commit();
                }

            } else if (fragment instanceof ClassifiedByCategoryFragment) {
                ClassifiedFragment classifiedFragment = new ClassifiedFragment();
                // The parent fragment is given an empty argument bundle.
                Bundle bundle = new Bundle();

                classifiedFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, classifiedFragment).commit();
            } else if (fragment instanceof DomesticByCategoryFragment) {
                DomesticHelpFragment domesticHelpFragment = new DomesticHelpFragment();
                Bundle bundle = new Bundle();
                domesticHelpFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, domesticHelpFragment).commit();
            } else if (fragment instanceof HomeFragment) {
                // Exit needs confirmation: only tapping YES finishes the activity, and if the long
                // snackbar times out the app stays on home.
                final Snackbar snackbar = Snackbar.make(navigationView, "Are you sure want to exit from app?", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.WHITE);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.BLACK);
                snackbar.setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                snackbar.show();
            } else {
                uncheckedAllItmes();
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            }
        }
        // After each back press the subcategory list is fetched again in the background whenever
        // PrefUtils.SUBCATEGORYLIST is empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PrefUtils.SUBCATEGORYLIST.size() <= 0)
                    new GetAllSubCategoryTask().execute();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting triggers onConnected or onConnectionFailed, which drive the location setup.
        mGoogleApiClient.connect();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only a connected client, so destroying before a connection finished does not
        // call disconnect.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        // When no last place is stored, the app folder on external storage is removed.
        PlaceItem placeItem = PrefUtils.getLastPlace(this);
        if (placeItem == null)
            deleteFiles();
    }

    public static void deleteFiles() {
        // The folder is removed by running "rm -r" as a separate process; exec does not wait for
        // it, an IOException is ignored, and the message is printed even when the folder does not
        // exist.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Zentezo");
        if (dir.exists()) {
            String deleteCmd = "rm -r " + Environment.getExternalStorageDirectory() + "/Zentezo";
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
        System.out.println("File Deleted Successfully....................");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The menu is kept so the online-status icon can be changed later from chat callbacks.
        mOptionMenu = menu;
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The online-status item starts chat sign-in only while offline; this branch does not
        // return, so it ends in the super call below.
        if (id == R.id.actionOnlineStatus && !isOnlineStatus) {
            signinQuickblocks();
        }
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.actionHomeButton) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new HomeFragment()).commit();
            return true;
        }
        if (id == R.id.actionHelp) {
           // Empty help title or content is replaced with a default text before both are converted
           // from HTML and shown in the dialog.
           String title = PrefUtils.HELPANDINFO.getPage_title();
            String htmlContent = PrefUtils.HELPANDINFO.getPage_content();
            if(title.equals(""))
                title="Help & Info App";
            if(htmlContent.equals(""))
                htmlContent = "No Content Available";
            PrefUtils.showHelpAlertDialog(this,""+PrefUtils.fromHtml(title),""+PrefUtils.fromHtml(htmlContent));
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The floating button is hidden first; only the publish branch shows it again with the add
        // icon.
        fab_search.setVisibility(View.GONE);
        if (id == R.id.nav_cate) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new CategoryFragment()).commit();
        } else if (id == R.id.nav_promo) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new PromoPlacesFragment()).commit();
        } else if (id == R.id.nav_news) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new NewsFragment()).commit();
        } else if (id == R.id.nav_favorite) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new FavoriteFragment()).commit();
        } else if (id == R.id.nav_request_customer) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new RequestCustomerFragment()).commit();
        } else if (id == R.id.nav_userprofile) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new UpdateProfileFragment()).commit();
        } else if (id == R.id.nav_finance) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new FinanceFragment()).commit();
        } else if (id == R.id.nav_setting) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new SettingFragment()).commit();
        } else if (id == R.id.nav_personal_record) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new PersonalRecorsFragment()).commit();
        } else if (id == R.id.nav_publishplace) {
            UserProf userProf = PrefUtils.getCurrentUser(ZentezoMainActivity.this);
            // A profile named "Guest", in any letter case, gets an access-denied alert and the
            // frame keeps its current fragment.
            if (userProf.getName() != null && !userProf.getName().equals("") && userProf.getName().equalsIgnoreCase("Guest")) {
                PrefUtils.showAlertDialog(ZentezoMainActivity.this, "Access Denied", "You have to log in via User Name / Password or Facebook or Google+ or Twitter to Post Ads");
            } else {
                fab_search.setVisibility(View.VISIBLE);
                fab_search.setImageResource(R.drawable.ic_add_black_24dp);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new PublishFragment()).commit();
            }

        } else if (id == R.id.nav_mangeads) {
            UserProf userProf = PrefUtils.getCurrentUser(ZentezoMainActivity.this);
            if (userProf.getName() != null && !userProf.getName().equals("") && userProf.getName().equalsIgnoreCase("Guest")) {
                PrefUtils.showAlertDialog(ZentezoMainActivity.this, "Access Denied", "You have to log in via User Name / Password or Facebook or Google+ or Twitter to Post Ads");
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new ManagePostedAdsFragment()).commit();
            }
        } else if (id == R.id.nav_feedback) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new FeedbackFragment()).commit();
        } else if (id == R.id.nav_message) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, new MessageFragment()).commit();
        } else if (id == R.id.nav_signout) {
            // Sign-out stores an empty profile, clears remember-me, opens the splash screen and
            // finishes this activity.
            PrefUtils.setCurrentUser(new UserProf(), ZentezoMainActivity.this);
            PrefUtils.setRememberMe(false, ZentezoMainActivity.this);
            startActivity(new Intent(ZentezoMainActivity.this, SplashScreenActivity.class));
            finish();
        }
        // The drawer is closed after every selection, denied ones included, and returning true
        // marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection shows a snackbar; regaining it is silent.
        if (!isConnected)
            PrefUtils.showSnakeForErrororSuccess(findViewById(R.id.drawer_layout), "Sorry! Not connected to internet", isConnected);
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            PrefUtils.showSnakeForErrororSuccess(findViewById(R.id.drawer_layout), "Sorry! Not connected to internet", isConnected);
        return isConnected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so connectivity changes reach the visible instance.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    public void setToolbatTitle(String title) {
        // Guards against calls made before onCreate has assigned the toolbar.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

    }

    @Override
    public boolean onQueryTextChange(String queryText) {
        // Each change of the search text goes only to CategoryFragment or SubCategoryFragment;
        // other fragments ignore the search box.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        if (fragment instanceof CategoryFragment) {
            CategoryFragment categoryFragment = (CategoryFragment) fragment;
            categoryFragment.setTextChangeQuery(queryText);
        } else if (fragment instanceof SubCategoryFragment) {
            SubCategoryFragment subCategoryFragment = (SubCategoryFragment) fragment;
            subCategoryFragment.setTextChangeQuery(queryText);
        }
        // Returning false leaves the SearchView to its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // On Android M and later, a granted permission leads to the location setup, otherwise
        // permissions are requested with code 1001, handled in onRequestPermissionsResult; older
        // versions grant at install and go straight to setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isLocationPermissionGranded(ZentezoMainActivity.this)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                connectAllAfterPermissionCheck();
            } else {
                PermissionUtils.requestPermissions(ZentezoMainActivity.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else
            connectAllAfterPermissionCheck();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    void connectAllAfterPermissionCheck() {
        // High-accuracy updates with a 100 ms interval; this request is also reused by
        // onRequestPermissionsResult.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // The device's location settings are checked asynchronously; only a SUCCESS status starts
        // updates, and any other status falls out of the switch with no action.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Fixes from here on are delivered to onLocationChanged.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ZentezoMainActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.isLocationPermissionGranded(ZentezoMainActivity.this)) {
                                if (ActivityCompat.checkSelfPermission(ZentezoMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ZentezoMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // Seeds the shared location with the last known fix, which can be
                                // null until the first update arrives.
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            } else {
                                PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } else
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        break;
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix overwrites the shared location read elsewhere through
        // PrefUtils.mLastLocation.
        PrefUtils.mLastLocation = location;
        System.out.println("....onLocation update ......Latitute::" + location.getLatitude() + " Longitute::" + location.getLongitude());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A new client is built but not connected here; the connect call in onStart is what uses
        // it.
        buildGoogleApiClient();
    }

    @Override
    protected View getSnackbarAnchorView() {
        // The drawer layout is returned as the anchor view for snackbars.
        return findViewById(R.id.drawer_layout);
    }

    public void applyFontForToolbarTitle(Toolbar tb) {

        // A null toolbar is ignored; otherwise the first child TextView whose text equals the
        // activity title gets the font from assets and the loop stops.
        if (tb == null) {
            return;
        }
        for (int i = 0; i < tb.getChildCount(); i++) {
            View view1 = tb.getChildAt(i);
            if (view1 instanceof TextView) {
                TextView tv1 = (TextView) view1;
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Monotype Corsiva.ttf");
                if (tv1.getText().equals(getTitle())) {
                     tv1.setTypeface(myTypeface);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // connectAllAfterPermissionCheck assigns mLocationRequest before the next line
                    // uses it; its settings check still runs asynchronously and may request
                    // updates again on SUCCESS.
                    connectAllAfterPermissionCheck();
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    public  void displayAdsData(JSONObject response){
        // Ads are shown only when the response exists and its "status" is true; optBoolean gives
        // false when the key is missing.
        if(response!=null&&response.optBoolean("status")){
            JSONArray jsonArray = response.optJSONArray("data");
            if(jsonArray!=null&&jsonArray.length()>0){
                ArrayList<PlaceItem> placeItemArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){

                    // Each array entry becomes a PlaceItem built from its JSON text, and a
                    // non-empty list is passed to AdsDisplayActivity under "adslist".
                    placeItemArrayList.add(new PlaceItem(jsonArray.optJSONObject(i).toString()));
                }
                Intent intent = new Intent(this,AdsDisplayActivity.class);
                intent.putExtra("adslist",placeItemArrayList);
                startActivity(intent);
            }
        }
        // Runs whatever the ads outcome: for {"status":true,"data":[]} no ads screen opens, but
        // the icon is refreshed and chat sign-in still starts.
        setOfflineStatusMenuIcon();
        signinQuickblocks();
    }

    void setOfflineStatusMenuIcon(){
        // Chooses the online or offline icon from isOnlineStatus; with no menu inflated yet
        // nothing changes.
        Menu menu = mOptionMenu;
        if(menu!=null){
            if(isOnlineStatus)
                menu.findItem(R.id.actionOnlineStatus).setIcon(R.drawable.ic_menu_online);
            else
                menu.findItem(R.id.actionOnlineStatus).setIcon(R.drawable.ic_menu_offline);
        }
    }

    void signinQuickblocks(){
        // Builds the chat user from the stored profile and starts the chain with a sign-up
        // attempt.
        QBUser qbUser = createQBUserWithCurrentData();
        startSignUpNewUser(qbUser);
    }

    private void startSignUpNewUser(final QBUser newUser) {

        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        // A new account goes straight to the chat login through CallService.
                        loginToChat(result);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        // 422: login already taken
                        if (e.getHttpStatusCode() == 422) {
                            // A taken login is signed in with deleteCurrentUser true, so the
                            // existing account is removed and signed up again.
                            signInCreatedUser(newUser, true);
                        } else {
                            Toaster.longToast(R.string.sign_up_error);
                            setOfflineStatusMenuIcon();
                        }
                    }
                }
        );
    }

    private void loginToChat(final QBUser qbUser) {
        // The user returned by sign-up gets the default password set again before it is kept in
        // userForSave and passed to the service.
        qbUser.setPassword(DEFAULT_USER_PASSWORD);
        userForSave = qbUser;
        startLoginService(qbUser);
    }

    private void startLoginService(QBUser qbUser) {
        Intent tempIntent = new Intent(this, CallService.class);
        // The pending result carries Consts.EXTRA_LOGIN_RESULT_CODE, the constant onActivityResult
        // switches on.
        PendingIntent pendingIntent = createPendingResult(Consts.EXTRA_LOGIN_RESULT_CODE, tempIntent, 0);
        CallService.start(this, qbUser, pendingIntent);
    }

    private void saveUserData(QBUser qbUser) {
        // Saves nothing unless tags exist; the first tag is stored as "current_room_name" before
        // the user itself is saved.
        if (qbUser != null && qbUser.getTags() != null) {
            SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
            sharedPrefsHelper.save("current_room_name", qbUser.getTags().get(0));
            sharedPrefsHelper.saveQbUser(qbUser);
        }
    }

    private QBUser createQBUserWithCurrentData() {
       UserProf userProf = PrefUtils.getCurrentUser(ZentezoMainActivity.this);
        String userTag;
        StringifyArrayList<String> userTags = new StringifyArrayList<>();
        // The chat login is the app user id as text and the single tag is "ID" plus that id; for
        // user id 57 the login is "57" and the tag is "ID57".
        userTag = "ID"+String.valueOf(userProf.getUser_id());
        userTags.add(userTag);
        QBUser qbUser = null;
        qbUser = new QBUser();
        qbUser.setFullName(userProf.getName());
        qbUser.setLogin(String.valueOf(userProf.getUser_id()));
        qbUser.setPassword(DEFAULT_USER_PASSWORD);
        qbUser.setTags(userTags);
        return qbUser;
    }

    private String getCurrentDeviceId() {
        String deviceId;
        deviceId = com.quickblox.core.helper.Utils.generateDeviceId(this);
        return deviceId;
    }

    private void signInCreatedUser(final QBUser user, final boolean deleteCurrentUser) {
        // With deleteCurrentUser true, reached from a 422 sign-up, the account is deleted and
        // re-created; with false, reached after a successful service login, the user is marked
        // online.
        requestExecutor.signInUser(user, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        if (deleteCurrentUser) {
                            removeAllUserData(result);
                        } else {
                            startOpponentsActivity();
                        }
                    }

                    @Override
                    public void onError(QBResponseException responseException) {
                        // Any sign-in error shows the sign-up toast and refreshes the icon, which
                        // stays offline.
                        Toaster.longToast(R.string.sign_up_error);
                        setOfflineStatusMenuIcon();
                    }
                }
        );
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode; only the login result is handled, and other
        // codes are ignored.
        switch (resultCode) {
            case Consts.EXTRA_LOGIN_RESULT_CODE:
                hideProgressDialogBase();
                boolean isLoginSuccess = data.getBooleanExtra(Consts.EXTRA_LOGIN_RESULT, false);
                String errorMessage = data.getStringExtra(Consts.EXTRA_LOGIN_ERROR_MESSAGE);
                // On success the kept user is saved locally and signed in once more with
                // deleteCurrentUser false, which ends in startOpponentsActivity; on failure the
                // service's error text is appended to the toast.
                if (isLoginSuccess) {
                    saveUserData(userForSave);
                    signInCreatedUser(userForSave, false);
                } else {
                    Toaster.longToast(getString(R.string.login_chat_login_error) + errorMessage);
                }
                break;
        }
    }

    private void removeAllUserData(final QBUser user) {
        // Deletes the server account by its id; on success local chat data is cleared and sign-up
        // restarts with a user rebuilt from the current profile.
        requestExecutor.deleteCurrentUser(user.getId(), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                UsersUtils.removeUserData(getApplicationContext());
                startSignUpNewUser(createQBUserWithCurrentData());
            }

            @Override
            public void onError(QBResponseException responseException) {
                Toaster.longToast(R.string.sign_up_error);
                setOfflineStatusMenuIcon();
            }
        });
    }

    private void startOpponentsActivity() {
        // Marks the user online, switches the menu icon and shows a toast; no activity is started
        // here.
        isOnlineStatus = true;
        setOfflineStatusMenuIcon();
        Toast.makeText(this,"Voice Portal login success",Toast.LENGTH_SHORT).show();
    }
}
