/*
 * A fragment that lists the places of one subcategory and mixes in feature ads, offers two
 * orderings of that list and opens keyword, city and near-me search dialogs. onCreateView reads
 * the category arguments and starts the ad request. That request's callback then asks
 * GetPlaceBySubCategoryTask for the places, and setResponseFromService parses a returned JSON
 * array into rowListItem and draws the priority-grouped tab. Both tab methods rebuild
 * placeItemsNewSortingArrayList, the one list the adapter shows and the click handler indexes. A
 * GoogleApiClient connected in onStart feeds the static PrefUtils.mLastLocation, which the near-me
 * search reads to send lat and lng to SearchPlaceTask; setSearchResponse then routes the results
 * to a list or map screen.
 */
package com.zentezo.hbs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zentezo.hbs.apicall.GetPlaceBySubCategoryTask;
import com.zentezo.hbs.apicall.SearchPlaceTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceByCategoryFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {
    /**
     * Shows placeItemsNewSortingArrayList through an adapter chain that mostpularTab or atozTab
     * replaces each time it runs.
     */
    RecyclerView placebycategoryItemRecycler;
    SubCategoryItem subCategory;
    CategoryItem categoryItem;
    AdsRecyclerViewAdapter rcAdapter;
    LinearLayout linMostPopular, linAtoZ;
    /**
     * Places parsed by the latest setResponseFromService call; both tab methods turn a null here
     * into an empty list before reading it.
     */
    List<PlaceItem> rowListItem;
    private GoogleApiClient mGoogleApiClient;
    RelativeLayout rippleSearchByCity, rippleSearchByKeyword, rippleSearchNearMe;
    private LocationRequest mLocationRequest;
    /**
     * onActivityResult handles the settings resolution under this code.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * City id picked from the autocomplete list; 0 means none has been picked. It is a fragment
     * field, so a pick made in an earlier dialog still counts in a later one.
     */
    int selectedCityID;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Distinct package priorities found by atozTab, sorted from high to low; it is cleared and
     * rebuilt on every atozTab call.
     */
    List<Integer> prioArrayList = new ArrayList<>();
    private ObservableScrollView mObservableScrollView;
    private RelativeLayout relGlobalLayout;
    private View mPlaceholderView;
    /**
     * Ads filled by manageCategoryAds; when it is non-empty, element 0 always heads the displayed
     * list and the others cycle between places.
     */
    ArrayList<FeatureAdsItem> featureAdsItems = new ArrayList<>();
    /**
     * Holds both PlaceItem and FeatureAdsItem objects in display order. Item click positions index
     * straight into it, so it must stay the list the current adapter was built from.
     */
    ArrayList placeItemsNewSortingArrayList = new ArrayList();
    boolean isAtoZTab = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.place_by_cat_fragment, null);
        // The client must exist before onStart, which connects it. A client left from an earlier view is
        // disconnected first.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        buildGoogleApiClient();
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Home/Sub Category/Places");
        // Either argument may be missing; manageCategoryAds falls back from a null categoryItem to
        // subCategory, and gives up on both only when neither yields a category id.
        subCategory = (SubCategoryItem) getArguments().getSerializable("subcat_id");
        categoryItem = (CategoryItem) getArguments().getSerializable("main_cat_id");
        // The ad request completes asynchronously, after initializeView below has set the views
        // that its callback needs through checkConnection.
        manageCategoryAds();
        initializeView(view);
        setListenerToView();

        placebycategoryItemRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), placebycategoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Rows are either places or ads. A place opens its detail screen, and any
                        // other row is treated as a FeatureAdsItem click.
                        if (placeItemsNewSortingArrayList.get(position) instanceof PlaceItem) {
                            Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                            intent.putExtra("place", (PlaceItem) placeItemsNewSortingArrayList.get(position));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                        } else {
                            manageAdsClick(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostpularTab();
            }
        });

        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozTab();
            }
        });


        // Recomputes the sticky header position after every layout pass, so the header is placed
        // correctly before the first scroll event arrives.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
            }
        });
        return view;
    }

    /**
     * Icon URLs are looked up by name in PrefUtils. All three loads share one try, so an exception
     * on an earlier lookup leaves the later icons unloaded.
     */
    void loadSearchIconImage(View view) {
        try {
            String imgKeywordSearch = PrefUtils.getImageItem("Keyword Search Icon").getSplash_icons();
            String imgCityNearMeSearch = PrefUtils.getImageItem("City Search Icon").getSplash_icons();
            String imgNearMeSearch = PrefUtils.getImageItem("Nearby Search Icon").getSplash_icons();
            Picasso.with(getActivity()).load(imgKeywordSearch).into((ImageView) view.findViewById(R.id.imgSearchKeywordIcon));
            Picasso.with(getActivity()).load(imgCityNearMeSearch).into((ImageView) view.findViewById(R.id.imgSearchCityIcon));
            Picasso.with(getActivity()).load(imgNearMeSearch).into((ImageView) view.findViewById(R.id.imgSearchNearByIcon));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders places by popularity, highest first, and places an ad after every fifth place, with
     * one ad at the head and one at the tail.
     */
    void mostpularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        // Sorts a copy, so rowListItem keeps its order for atozTab.
        List temp = new ArrayList<>();
        if (rowListItem == null) {
            rowListItem = new ArrayList<>();
        }
        temp.addAll(rowListItem);
        Collections.sort(temp, new CustomComparator());
        placeItemsNewSortingArrayList.clear();

        // Without ads the sorted places are shown as they are; with ads the first ad always comes
        // first.
        if (featureAdsItems != null && featureAdsItems.size() > 0) {
            placeItemsNewSortingArrayList.add(featureAdsItems.get(0));
            int j = 1;
            int q = 0;
            // insert an ad after every five places, cycling through the ads
            for (int i = 0; i < temp.size(); i++) {
                q++;
                // Trace with twelve places and three ads: q hits 6 at i=5, so A1 goes in before
                // p5, and at i=11, so A2 goes in before p10. The result is A0, p0..p4, A1, p5..p9,
                // A2, p10, p11.
                if (q == 6) {
                    if (j < featureAdsItems.size()) {

                    } else {
                        j = 0;
                    }
                    // The insert shifts the current place to i+1, and the ad fills the sixth slot
                    // itself. q restarts at 0, so the shifted place counts as the first of the
                    // next five.
                    temp.add(i, featureAdsItems.get(j++));
                    q = 0;
                }
            }
            placeItemsNewSortingArrayList.addAll(temp);
            // Always appends one more ad at the tail. In the twelve-place trace j has reached 3,
            // so it wraps to 0 and A0 ends the list. With no places and a single ad, the list
            // becomes A0, A0.
            int x = placeItemsNewSortingArrayList.size() - 1;
            if (placeItemsNewSortingArrayList.get(x) == null) {
                placeItemsNewSortingArrayList.add(featureAdsItems.get(j));
            } else {
                // Wraps j back to the first ad once every ad has been used, so that
                // featureAdsItems.get(j) stays in range.
                if (j < featureAdsItems.size()) {

                } else {
                    j = 0;
                }
                placeItemsNewSortingArrayList.add(featureAdsItems.get(j));
            }
        } else {
            placeItemsNewSortingArrayList.clear();
            placeItemsNewSortingArrayList.addAll(temp);
        }

        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), placeItemsNewSortingArrayList);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Groups places by the priority of their package, highest priority group first, and orders
     * each group with DuplicateDateComparator. It spaces ads by the same five-place rule as
     * mostpularTab.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        List<PlaceItem> temp = new ArrayList<>();
        if (rowListItem == null) {
            rowListItem = new ArrayList<>();
        }
        temp.addAll(rowListItem);
        Collections.sort(temp, new PriorityPlaceComparator());
        placeItemsNewSortingArrayList.clear();
        prioArrayList.clear();
        // Only places with a non-zero package id add their package priority. Each priority value
        // is recorded once, whatever number of places share it.
        for (int i = 0; i < rowListItem.size(); i++) {
            if (rowListItem.get(i).getPacakge_id() != 0) {
                if (!prioArrayList.contains(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority())) {
                    prioArrayList.add(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority());
                }
            }

        }
        // Priority 0 always gets a group, even if no package reported it.
        if (!prioArrayList.contains(0)) {
            prioArrayList.add(0);
        }
        // Descending, so for example priorities 3, 0, 5 become 5, 3, 0.
        Collections.sort(prioArrayList, Collections.<Integer>reverseOrder());

        if (featureAdsItems != null && featureAdsItems.size() > 0) {
            placeItemsNewSortingArrayList.add(featureAdsItems.get(0));
            int j = 1;
            int q = 0;
            for (int i = 0; i < prioArrayList.size(); i++) {
                List tempList = new ArrayList<>();
                for (int j1 = 0; j1 < rowListItem.size(); j1++) {
                    // Every place is matched against the current priority through its package, so
                    // each place lands in the group whose value equals its package priority.
                    if (prioArrayList.get(i) == PrefUtils.getPackageItemById(rowListItem.get(j1).getPacakge_id()).getPriority())
                        tempList.add(rowListItem.get(j1));
                }
                Collections.sort(tempList, new DuplicateDateComparator());
                for (int j2 = 0; j2 < tempList.size(); j2++) {
                    // q is not reset between groups, so ad spacing runs across group borders. A
                    // first group of three places and a second of four puts the ad after the
                    // second group's second place, five places after the head ad.
                    q++;
                    if (q == 6) {
                        if (j < featureAdsItems.size()) {

                        } else {
                            j = 0;
                        }
                        tempList.add(j2, featureAdsItems.get(j++));

                        q = 0;
                    }
                }
                placeItemsNewSortingArrayList.addAll(tempList);
            }

            // Appends a tail ad exactly as mostpularTab does, continuing the cycle from wherever j
            // stopped.
            int x = placeItemsNewSortingArrayList.size() - 1;
            if (placeItemsNewSortingArrayList.get(x) == null) {
                placeItemsNewSortingArrayList.add(featureAdsItems.get(j));
            } else {
                if (j < featureAdsItems.size()) {

                } else {
                    j = 0;
                }
                placeItemsNewSortingArrayList.add(featureAdsItems.get(j));
            }


        } else {
            // Without ads, the groups are simply joined in descending priority order.
            for (int i = 0; i < prioArrayList.size(); i++) {
                List tempList = new ArrayList<>();
                for (int j = 0; j < rowListItem.size(); j++) {
                    if (prioArrayList.get(i) == PrefUtils.getPackageItemById(rowListItem.get(j).getPacakge_id()).getPriority())
                        tempList.add(rowListItem.get(j));
                }
                Collections.sort(tempList, new DuplicateDateComparator());
                placeItemsNewSortingArrayList.addAll(tempList);
            }
        }


        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), placeItemsNewSortingArrayList);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Maps the three search tiles to searchType 0 for keyword, 1 for city and 2 for near me, which
     * showAlertForSearch uses to choose fields and buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rippleSearchByKeyword:
                showAlertForSearch("Search", "Search Places by keyword or Unique id", 0);
                break;
            case R.id.rippleSearchByCity: {
                showAlertForSearch("Search", "Search Places by City", 1);
                break;
            }
            case R.id.rippleSearchNearMe: {
                showAlertForSearch("Search", "Search Places Near Me", 2);
                break;
            }
        }
    }

    private void setListenerToView() {
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    /**
     * Returns the current connectivity flag and shows a snackbar on the recycler when offline. It
     * needs initializeView to have run first.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnakeForErrororSuccess(placebycategoryItemRecycler, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    /**
     * Pins relGlobalLayout to the placeholder until the header reaches the top, then holds it
     * there. With a placeholder top of 400 and a scroll of 150, the offset is 250; at a scroll of
     * 500 it is max(0, -100) = 0.
     */
    @Override
    public void onScrollChanged() {
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() -
                mObservableScrollView.getScrollY()));
    }

    /**
     * Must run before setListenerToView and the click listeners in onCreateView, which read the
     * fields set here.
     */
    private void initializeView(View view) {
        placebycategoryItemRecycler = (RecyclerView) view.findViewById(R.id.placebycategoryItemRecycler);
        placebycategoryItemRecycler.setHasFixedSize(true);
        placebycategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        linMostPopular = (LinearLayout) view.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) view.findViewById(R.id.linAtoZ);
        rippleSearchByKeyword = (RelativeLayout) view.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = (RelativeLayout) view.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) view.findViewById(R.id.rippleSearchNearMe);
        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);
        // Registers this fragment so that scrolling calls onScrollChanged.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout = (RelativeLayout) view.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = view.findViewById(R.id.placeholder);
        loadSearchIconImage(view);
    }

    /**
     * Always replaces rowListItem with a new list and always redraws through atozTab. A null array
     * therefore shows no places, leaving only ads if any were loaded.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        rowListItem = new ArrayList<>();
        if (jsonArray != null) {
            // The single try wraps the whole loop, so an element that fails to parse ends parsing
            // and keeps only the places before it.
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        PlaceItem placeItem = new PlaceItem(jsonObject.toString());
                        rowListItem.add(placeItem);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        atozTab();
    }

    /**
     * Builds a new client with this fragment as its connection listeners, but does not connect it;
     * onStart does that.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for high-accuracy updates every 100 ms and caches the last known fix, but only when
     * fine or coarse location permission is held; otherwise it returns having only built
     * mLocationRequest.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Updates go to the host activity, which must be ZentezoMainActivity or the cast
        // throws. This fragment's onLocationChanged is not the target of this request.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (ZentezoMainActivity) getActivity());
        // getLastLocation can return null, so readers of PrefUtils.mLastLocation must check for
        // null, as the near-me search does.
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest fix in the shared static that the near-me search reads for lat and lng.
        PrefUtils.mLastLocation = location;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Replaces mGoogleApiClient with a freshly built client. The new client is connected only when
     * onStart next runs.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Turns a search response into PlaceItems, keeping only items whose is_promo is "1" when
     * isPromoes is set. Any exception abandons the whole response with just a stack trace.
     */
    public void setSearchResponse(JSONArray jsonArray, boolean isListAlert, boolean isLoadPicture, boolean isPromoes) {
        try {
            ArrayList<PlaceItem> placeItems = new ArrayList<>();

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    PlaceItem placeItem = new PlaceItem(jsonObject.toString());
                    if (isPromoes) {
                        if (placeItem.getIs_promo().equals("1")) {
                            placeItems.add(placeItem);
                        }
                    } else {
                        placeItems.add(placeItem);
                    }

                }

                // Hands the same list to both result screens through their static fields before
                // either is started.
                SearchResultActivity.placeItems = placeItems;
                SearchMapResultActivity.itemPlaces = placeItems;

                // List screen when isListAlert is set and there are results, passing isLoadPicture
                // along. Map screen when there are results but no list was asked for. With no
                // results, including after the promo filter, a "No Result" dialog is shown.
                if(isListAlert== true && placeItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("isLoadPicture", isLoadPicture);
                    startActivity(intent);
                } else {
                    if(placeItems.size() > 0)
                    startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
                    else
                        PrefUtils.showAlertDialog(getActivity(),"No Result",getString(R.string.no_place_founr));
                }
            } else {
                PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //show alert for search
    public void showAlertForSearch(String title, String message, int searchType) {

        // Builds one dialog for all three search types. The fields and buttons depend on
        // searchType, and the button handlers collect parameters and start SearchPlaceTask.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog, null);
        final EditText edtSearchKeyword = (EditText) view.findViewById(R.id.edtSearchKeyword);
        LinearLayout linSearchByCity = (LinearLayout) view.findViewById(R.id.linSearchByCity);
        AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteCity);
        LinearLayout linSearchNearMe = (LinearLayout) view.findViewById(R.id.linSearchNearMe);
        TextView txtSelectedCategory = (TextView) view.findViewById(R.id.txtSelectedCategory);
        final CheckBox chkIsLoadPicture = (CheckBox) view.findViewById(R.id.chkIsLoadPicture);
        final CheckBox chkPromoOnly = (CheckBox) view.findViewById(R.id.chkPromoOnly);

        // Keyword search hides both extra sections, city search shows the city picker, and near-me
        // search shows its own section. Any other value leaves the layout as inflated.
        if (searchType == 0) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (searchType == 1) {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (searchType == 2) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
        }


        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, -1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        alert.setView(view);
        // This listener is a placeholder, since the real handler is attached after show. Attaching
        // it that way keeps the dialog open when a check fails, while a builder listener would
        // close it on every click.
        alert.setPositiveButton("List Results", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Only city and near-me searches offer map results. Keyword search has just list and
        // cancel.
        if (searchType == 1 || searchType == 2)
            alert.setNegativeButton("Map Results",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

        if (searchType != 2)
            linSearchNearMe.setVisibility(View.GONE);
        // Picking a suggestion is the only place that sets selectedCityID; typing a city name
        // without picking leaves it unchanged.
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem cityItem = autoCompleteCityAdapter.getCityName(position);
                selectedCityID = cityItem.getCity_id();
            }
        });

        // Buttons exist only once the dialog is shown, so getButton must come after show.
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every search sends the same five keys in the order keywords, city_id, lat, lng,
                // sub_category, with unused ones as empty strings.
                List<Pair<String, String>> loginParam = new ArrayList<>();
                if (searchType == 0) {
                    loginParam.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    loginParam.add(new Pair<String, String>("city_id", ""));
                    loginParam.add(new Pair<String, String>("lat", ""));
                    loginParam.add(new Pair<String, String>("lng", ""));
                    loginParam.add(new Pair<String, String>("sub_category", String.valueOf(subCategory.getSubcat_id())));
                    if (checkConnection()) {
                        new SearchPlaceTask(getActivity(), loginParam, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                    }
                    dialog.dismiss();
                } else if (searchType == 1) {
                    loginParam.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    loginParam.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    loginParam.add(new Pair<String, String>("lat", ""));
                    loginParam.add(new Pair<String, String>("lng", ""));
                    loginParam.add(new Pair<String, String>("sub_category", String.valueOf(subCategory.getSubcat_id())));
                    // A city search with no picked city marks the field and leaves the dialog
                    // open. When offline, the dialog still closes after the snackbar.
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), loginParam, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                } else if (searchType == 2) {
                    // Near me checks the device location settings against a high-accuracy request.
                    // This needs mGoogleApiClient to be connected.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);

                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            // On success the handler refreshes the cached fix, asking for runtime
                            // permission under request code 1001 on Android M and later when it is
                            // missing. A resolvable failure opens the system settings prompt, and
                            // an unresolvable one does nothing.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranded(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (ZentezoMainActivity) getActivity());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranded(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(PlaceByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }

                                    } else
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });

                    // Runs right after the settings check is queued, not in its callback, so it
                    // uses whatever fix was cached before. With none cached, the click does
                    // nothing and the dialog stays open.
                    if (PrefUtils.mLastLocation != null) {
                        loginParam.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                        loginParam.add(new Pair<String, String>("city_id", ""));
                        loginParam.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        loginParam.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        loginParam.add(new Pair<String, String>("sub_category", String.valueOf(subCategory.getSubcat_id())));
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), loginParam, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }

                }
            }
        });

        // Same flows as the list button, but SearchPlaceTask gets false instead of true as its
        // third argument.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> loginParam = new ArrayList<>();
                if (searchType == 1) {
                    loginParam.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    loginParam.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    loginParam.add(new Pair<String, String>("lat", ""));
                    loginParam.add(new Pair<String, String>("lng", ""));
                    loginParam.add(new Pair<String, String>("sub_category", String.valueOf(subCategory.getSubcat_id())));
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), loginParam, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                } else if (searchType == 2) {
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);

                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranded(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (ZentezoMainActivity) getActivity());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranded(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(PlaceByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }

                                    } else
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });

                    if (PrefUtils.mLastLocation != null) {
                        loginParam.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                        loginParam.add(new Pair<String, String>("city_id", ""));
                        loginParam.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        loginParam.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        loginParam.add(new Pair<String, String>("sub_category", String.valueOf(subCategory.getSubcat_id())));
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), loginParam, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    } else {
                        // Shown when no location fix is cached yet; the dialog stays open so the
                        // user can retry.
                        Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });


    }

    /**
     * Handles code 1001, which the near-me flows and onActivityResult request. Only the first
     * grant result decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result array is empty.
                boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    // Repeats the explicit permission check before the location calls, even after
                    // a grant.
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Sends updates to the host activity, as onConnected does, and then caches the
                    // last known fix.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (ZentezoMainActivity) getActivity());

                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Connects the client built in onCreateView; the location callbacks above depend on this
     * connection.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Disconnects only a connected client, so a client that never connected is left as it is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * On RESULT_OK for the settings prompt, it repeats the success path of the near-me check:
     * request updates, then cache the last fix or ask for permission. Other result codes do
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case AppCompatActivity.RESULT_OK:
                        if (PermissionUtils.isLocationPermissionGranded(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (ZentezoMainActivity) getActivity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.isLocationPermissionGranded(getActivity())) {
                                if (ActivityCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                    return;
                                }
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            } else {
                                PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }

                        } else
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        break;
                }
                break;
        }
    }

    /**
     * Fetches the feature ads for the main category, then starts loading the subcategory's places.
     * Places are requested only after the ad request ends, so any ads are already in
     * featureAdsItems when the places are drawn.
     */
    void manageCategoryAds() {
        int cat_id = 0;
        if (categoryItem != null)
            cat_id = categoryItem.getMaincat_id();
        else {
            if (subCategory != null) {
                // A comma list such as "4,7" gives 4. The first entry must parse as an integer, or
                // Integer.valueOf throws out of this method.
                String[] mainCategoryIDs = subCategory.getMaincat_id().split(",");
                if (mainCategoryIDs != null && mainCategoryIDs.length > 0)
                    cat_id = Integer.valueOf(mainCategoryIDs[0]);
            }
        }

        // With no category id, neither the ad request nor the place request in its callback is
        // made.
        if (cat_id != 0) {
            ((ZentezoMainActivity) getActivity()).showProgressDialog();
            Ion.with(getActivity())
                    .load("https://www.places-service.example/service/manage_catagory_ads.php")
                    .setBodyParameter("main_cat_id", String.valueOf(cat_id))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                            try {
                                // A null result on a failed request makes this throw. The catches
                                // below absorb it, and the finally block still loads places.
                                JSONObject response = new JSONObject(result);
                                System.out.println("REsponse on post" + result);
                                try {
                                    JSONArray jsonArray = response.optJSONArray("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // The old ads are replaced only when the response has at
                                        // least one; an empty or failed response keeps them.
                                        featureAdsItems.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            FeatureAdsItem featureAdsItem = new FeatureAdsItem(jsonArray.get(i).toString());
                                            featureAdsItems.add(featureAdsItem);
                                        }
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (JSONException ee) {
                                ee.printStackTrace();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            } finally {
                                // Runs whether ad parsing worked or not, and only when online and
                                // a subcategory is known.
                                if (checkConnection()) {
                                    try {
                                        if (subCategory != null) {

                                            new GetPlaceBySubCategoryTask(getActivity()).execute(String.valueOf(subCategory.getSubcat_id()));
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }


                            }
                        }
                    });
        }
    }


    /**
     * Reports the ad click to the server, then opens the ad's URL in a browser once the request
     * ends. The server's reply and any error are not read.
     */
    void manageAdsClick(int position) {
        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        // Only called for positions whose item is not a PlaceItem; the cast relies on every other
        // item in the list being a FeatureAdsItem.
        final FeatureAdsItem featureAdsItem = (FeatureAdsItem) placeItemsNewSortingArrayList.get(position);
        Ion.with(getActivity())
                .load("https://www.places-service.example/service/category_ads_click.php")
                .setBodyParameter("id", String.valueOf(featureAdsItem.getId()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        // A null or empty URL shows a toast instead of opening a browser.
                        if (featureAdsItem != null && featureAdsItem.getUrl() != null && !featureAdsItem.getUrl().equals("")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(featureAdsItem.getUrl()));
                            startActivity(browserIntent);
                        } else {
                            Toast.makeText(getActivity(), "Invalid Url", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * An ArrayAdapter over a fixed list of cities that shows each city name in a spinner_textview
     * row, using the same view for the drop-down.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems = null;

        public CityAdapter(Context context, int resource, List<CityItem> cityItems) {
            super(context, resource, cityItems);
            this.cityItems = cityItems;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView tv = (TextView) v.findViewById(R.id.txtItemText);
            tv.setText(cityItems.get(position).getCity_name());
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public CityItem getItem(int i) {
            return cityItems.get(i);
        }
    }

    /**
     * Orders places by most_populars as integers, largest first; for example 12, 3 and 40 come out
     * as 40, 12, 3.
     */
    public class CustomComparator implements Comparator<PlaceItem> {
        @Override
        public int compare(PlaceItem o1, PlaceItem o2) {

            try {
                int most_populars2 = Integer.parseInt(o2.getMost_populars());
                int most_populars1 = Integer.parseInt(o1.getMost_populars());

                //descending order
                if (most_populars1 == most_populars2) {
                    return 0;
                } else if (most_populars2 < most_populars1) {
                    return -1;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

}
