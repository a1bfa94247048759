/*
 * Shows search-result places grouped by package priority and mixed with feature ads, with a second
 * tab that ranks the same places by popularity alone. onCreate sorts the static placeItems,
 * records the distinct package priorities in prioArrayList and starts the ads task. displayAdsData
 * then builds placeItemsNewSortingArrayList from those priorities and any parsed ads, and shows it
 * through atozTab. Both tabs rebuild rcAdapter, whose item list the click listener reads to open a
 * place's details or, for an ad, to log the click and open its link. Ads exist only in the
 * combined list, so ad clicks index into placeItemsNewSortingArrayList.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zentezo.hbs.apicall.GetFeatureAdsTask;
import com.zentezo.hbs.videocalling.activities.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    RecyclerView placeList;
    /**
     * Read from the launching intent's isLoadPicture extra in displayAdsData. It chooses which row
     * layout and holder the adapter builds for places, so it must stay unchanged while an adapter
     * is showing.
     */
    boolean isLoadPicture;
    SearchPlacesRecyclerAdapter rcAdapter;
    /**
     * Static input list that must be filled before onCreate, which sorts it in place at once;
     * every tab reads it.
     */
    public static ArrayList<PlaceItem> placeItems;
    LinearLayout linMostPopular,linAtoZ;
    /**
     * Raw list that mixes FeatureAdsItem and PlaceItem entries in display order; only
     * displayAdsData fills it, and nothing here clears it.
     */
    ArrayList placeItemsNewSortingArrayList = new ArrayList();
    /**
     * Distinct package priorities in the order they first appear in the sorted placeItems, with 0
     * last; each entry becomes one group in the combined list.
     */
    List<Integer> prioArrayList = new ArrayList<Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        Toolbar toolbar = findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("Search Result");
        placeList= (RecyclerView) findViewById(R.id.placeList);

        placeList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        placeList.setLayoutManager(layoutManager);
        linMostPopular=(LinearLayout) findViewById(R.id.linMostPopular);
        linAtoZ=(LinearLayout)findViewById(R.id.linAtoZ);

        // Sorting first fixes the order in which the loop below meets priorities, and so the order
        // of the groups; PriorityPlaceComparator decides that order.
        Collections.sort(placeItems, new PriorityPlaceComparator());

        for (int i = 0; i < placeItems.size(); i++) {
            // Only places with a package contribute a priority; places with package id 0 are
            // covered by the 0 added after the loop. Example: sorted places whose package
            // priorities are 3, 3 and 1, plus one place with no package, give prioArrayList [3, 1,
            // 0].
            if (placeItems.get(i).getPacakge_id()!=0){
                if (! prioArrayList.contains(PrefUtils.getPackageItemById(placeItems.get(i).getPacakge_id()).getPriority())){
                    prioArrayList.add(PrefUtils.getPackageItemById(placeItems.get(i).getPacakge_id()).getPriority());
                }
            }
        }
        // 0 is appended last, once, so places without a package form the final group.
        if (!prioArrayList.contains(0)) {
            prioArrayList.add(0);
        }

        // Started only after prioArrayList is complete, because displayAdsData reads it to build
        // the groups.
        GetFeatureAdsTask getFeatureAdsTask=new GetFeatureAdsTask(SearchResultActivity.this);
        getFeatureAdsTask.execute();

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

        placeList.addOnItemTouchListener(new RecyclerItemClickListener(this, placeList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // the list currently shown depends on the selected tab
                Object clickedItem = rcAdapter.itemList.get(position);
                // Ads appear only in the combined list, so the else branch can pass the same
                // position on to placeItemsNewSortingArrayList.
                if(clickedItem instanceof PlaceItem){
                    Intent iPlaceDetail=new Intent(SearchResultActivity.this,PlaceDetailActivity.class);
                    iPlaceDetail.putExtra("place",(PlaceItem) clickedItem);
                    startActivity(iPlaceDetail);
                    overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                }else{
                    manageAdsClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Parses the "data" array of the ads JSON into FeatureAdsItem objects, then builds the
     * combined list in finally. A parse failure part way therefore still uses the ads read so far,
     * and a null or empty response falls through to the layout with no ads.
     */
    public void displayAdsData(JSONObject jsonObject){
        ArrayList<Object> adsList=new ArrayList<>();
        try{
            if (jsonObject!=null ){
                JSONArray adsArray = jsonObject.optJSONArray("data");
                if(adsArray!=null && adsArray.length()>0)
                {
                    for (int i=0;i<adsArray.length();i++){
                        FeatureAdsItem item=new FeatureAdsItem(adsArray.get(i).toString());
                        adsList.add(item);
                    }
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }finally {
            // With ads, the list opens with ad 0, and l holds the index of the next ad to insert.
            if (adsList.size()>0){
                int l=1;
                placeItemsNewSortingArrayList.add(adsList.get(0));
                int count=0;
                // Each priority in prioArrayList forms one group, in that order, and
                // DuplicateDateComparator orders the places within each group.
                for (int i = 0; i < prioArrayList.size(); i++) {
                    ArrayList prioPlaceItems=new ArrayList();
                    for (int j=0;j<placeItems.size();j++){
                        // Each place's priority comes from its package through
                        // PrefUtils.getPackageItemById, and this includes places whose package id
                        // is 0.
                        if (prioArrayList.get(i)==PrefUtils.getPackageItemById(placeItems.get(j).getPacakge_id()).getPriority()){
                            prioPlaceItems.add(placeItems.get(j));
                        }
                    }
                    Collections.sort(prioPlaceItems,new DuplicateDateComparator());
                    // insert an ad after every five places, cycling through the ads
                    for (int k = 0; k < prioPlaceItems.size(); k++) {
                        // count runs across group boundaries, so a group may get its first ad
                        // after fewer than five of its own places. At 6 the ad goes in at index k,
                        // before the current place, which shifts that place to k+1, where the next
                        // pass counts it as 1. Example with ten places in one group: ads land at
                        // indexes 5 and 11, each after five places.
                        count++;
                        if (count==6){
                            // y takes the next ad and advances l. Past the end, y restarts at 0
                            // and l becomes 1. With three ads the inserted sequence is 1, 2, 0, 1,
                            // 2, because ad 0 already heads the list.
                            int y=l++;
                            if (y>=adsList.size()){
                                y=0;
                                l=y;
                                l++;
                            }
                            prioPlaceItems.add(k, adsList.get(y));
                            count=0;
                        }
                    }
                    placeItemsNewSortingArrayList.addAll(prioPlaceItems);
                }
                // One more ad closes the list. It is taken from l, with the same wrap to 0 once l
                // has run past the ads.
                int x=l++;
                if (placeItemsNewSortingArrayList.get(placeItemsNewSortingArrayList.size()-1)!=null){
                    if (x>=adsList.size()){
                        x=0;
                    }
                }
                placeItemsNewSortingArrayList.add(adsList.get(x));
                // Set before atozTab builds the adapter, because creating and binding rows both
                // read isLoadPicture.
                isLoadPicture = getIntent().getBooleanExtra("isLoadPicture", false);
                atozTab();
            }else{
                // Without ads the same grouping runs with no insertions. In the 0 group, places
                // without a package are taken directly rather than through a package lookup.
                for (int i = 0; i < prioArrayList.size(); i++) {
                    ArrayList plPriorityItems=new ArrayList();
                    for (int j=0;j<placeItems.size();j++){
                        if (placeItems.get(j).getPacakge_id()==0 && prioArrayList.get(i)==0) {
                            plPriorityItems.add(placeItems.get(j));
                        }else {
                            if (prioArrayList.get(i) == PrefUtils.getPackageItemById(placeItems.get(j).getPacakge_id()).getPriority()) {
                                plPriorityItems.add(placeItems.get(j));
                            }
                        }
                    }
                    Collections.sort(plPriorityItems, new DuplicateDateComparator());
                    placeItemsNewSortingArrayList.addAll(plPriorityItems);
                }
                isLoadPicture = getIntent().getBooleanExtra("isLoadPicture", false);
                atozTab();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            // The up arrow closes the screen with the backward slide. Share and settings are
            // consumed and do nothing.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                break;

            case R.id.action_share:

                break;
            case R.id.action_settings:

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows placeItems alone, sorted by CustomComparator on a copy so the shared list keeps its
     * priority order. No ads are mixed in, so every row here is a PlaceItem.
     */
    void mostpularTab(){
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        List catSorting = new ArrayList();
        catSorting.addAll(placeItems);
        Collections.sort(catSorting, new CustomComparator());

        List SortedPlaceItemsMostpularList=new ArrayList<>();
        for (int i=0;i<catSorting.size();i++)
        {
            SortedPlaceItemsMostpularList.add(catSorting.get(i));
        }
        // The adapter is wrapped in alpha and scale animation adapters. rcAdapter keeps the inner
        // one so the click listener can read its item list.
        rcAdapter = new SearchPlacesRecyclerAdapter(SortedPlaceItemsMostpularList);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        placeList.setAdapter(scaleAdapter);
    }
    /**
     * Shows the combined priority-grouped list with ads, in the order displayAdsData built it and
     * without re-sorting; until that method runs the list is empty.
     */
    void atozTab(){
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);


        rcAdapter = new SearchPlacesRecyclerAdapter(placeItemsNewSortingArrayList);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        placeList.setAdapter(scaleAdapter);
    }
    /**
     * Records an ad click, then opens the ad's link. pos must point at a FeatureAdsItem in
     * placeItemsNewSortingArrayList, or the cast fails.
     */
    void manageAdsClick(int pos){
        showProgressDialog();
        final FeatureAdsItem featureAdsItem=(FeatureAdsItem) placeItemsNewSortingArrayList.get(pos);
        // Posts the ad id as a form field. The callback ignores e and result, so the progress
        // dialog is hidden and the link handling runs whether the request succeeded or failed.
        Ion.with(this)
                .load("https://www.ads-service.example/service/manage_ads_click.php")
                .setBodyParameter("id", String.valueOf(featureAdsItem.getId()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        hidePregressDialog();
                        // An ad with a null or empty url gets an "Invalid Url" toast instead of a
                        // browser intent.
                        if (featureAdsItem!=null && featureAdsItem.getUrl()!=null && !featureAdsItem.getUrl().equals("")){
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(featureAdsItem.getUrl()));
                            startActivity(browserIntent);
                        }else{
                            Toast.makeText(SearchResultActivity.this, "Invalid Url", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }
    /**
     * Override of BaseActivity's snackbar-anchor hook, answering with the place list.
     */
    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.placeList);
    }

    /**
     * Orders places by their most_populars value parsed as an int, highest first; a value that is
     * not a plain integer throws NumberFormatException out of the sort. Example: 12 against 7
     * gives -1, so 12 comes first; equal values return 0.
     */
    public class CustomComparator implements Comparator<PlaceItem> {
        @Override
        public int compare(PlaceItem o1, PlaceItem o2) {
            int m1=Integer.parseInt(o1.getMost_populars());
            int m2=Integer.parseInt(o2.getMost_populars());
            if (m2 == m1) {
                return 0;
            } else if (m2 < m1) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Adapter over a raw list that may hold both PlaceItem and FeatureAdsItem. getItemViewType
     * marks ads 1 and places 2, and onCreateViewHolder and onBindViewHolder must agree on that
     * split and on isLoadPicture for their casts to hold.
     */
    class SearchPlacesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List itemList;

        public SearchPlacesRecyclerAdapter(List itemList) {
            this.itemList = itemList;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the ad layout. Places get place_bycat_list_item with AdsItemViewHolder
            // when isLoadPicture is false, otherwise place_list_item with
            // RecyclerViewHoldersWithoutPicture.
            if (viewType == 1) {
                View v = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.webview_ads, null);
                RecyclerViewHoldersAds rcv = new RecyclerViewHoldersAds(v);
                return rcv;
            }else if (isLoadPicture==false){
                View v = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.place_bycat_list_item, null);
                AdsItemViewHolder rcv = new AdsItemViewHolder(v);
                return rcv;
            }else{
                View layoutView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.place_list_item, null);
                RecyclerViewHoldersWithoutPicture rcv = new RecyclerViewHoldersWithoutPicture(layoutView);
                return rcv;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (itemList.get(position) instanceof FeatureAdsItem) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (itemList.get(position) instanceof FeatureAdsItem){
                FeatureAdsItem advt_item=(FeatureAdsItem) itemList.get(position);
                RecyclerViewHoldersAds ads_holder=(RecyclerViewHoldersAds)holder;
                // Ad rows show only the ad image, which Picasso loads from the ad's image path.
                Picasso.with(SearchResultActivity.this).load(advt_item.getImage_path()).into(ads_holder.image1);
            }else{
                PlaceItem pi=(PlaceItem) itemList.get(position);
                if (isLoadPicture==false) {
                    ((AdsItemViewHolder) holder).bindViewHolder(pi);
                }else{
                    ((RecyclerViewHoldersWithoutPicture) holder).txtPlaceName.setText(pi.getPlace_name());
                    if (pi.getCity_name()!=null) {
                        ((RecyclerViewHoldersWithoutPicture) holder).txtPlaceTown.setText(pi.getCity_name());
                    }
                    // PrefUtils.calculateDistance fills the distance text from the place.
                    PrefUtils.calculateDistance(SearchResultActivity.this,((RecyclerViewHoldersWithoutPicture) holder).txtPlaceDistance,pi);
                    // Holders are reused across rows, so every case that is not a promo sets the
                    // icon to GONE explicitly. Only "1" shows it, and the icon image loads only
                    // when PROMO_ICON_IMAGE is non-empty.
                    if (pi.getIs_promo() != null && !pi.getIs_promo().equals("")) {
                        if (pi.getIs_promo().equals("1")){
                            ((RecyclerViewHoldersWithoutPicture) holder).imgPrommo.setVisibility(View.VISIBLE);
                            if (PrefUtils.PROMO_ICON_IMAGE!=null && !PrefUtils.PROMO_ICON_IMAGE.equals("")){
                                Picasso.with(SearchResultActivity.this).load(PrefUtils.PROMO_ICON_IMAGE).into(((RecyclerViewHoldersWithoutPicture) holder).imgPrommo);
                            }
                        }else{
                            ((RecyclerViewHoldersWithoutPicture) holder).imgPrommo.setVisibility(View.GONE);
                        }
                    }else{
                        ((RecyclerViewHoldersWithoutPicture) holder).imgPrommo.setVisibility(View.GONE);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return this.itemList.size();
        }
    }
    /**
     * Holder for place_list_item rows, used when isLoadPicture is true; it keeps the name, town,
     * distance and promo icon views.
     */
    public class RecyclerViewHoldersWithoutPicture extends RecyclerView.ViewHolder{
        public TextView txtPlaceName,txtPlaceTown,txtPlaceDistance;
        public ImageView imgPrommo;
        public RecyclerViewHoldersWithoutPicture(View itemView) {
            super(itemView);
            txtPlaceName=(TextView) itemView.findViewById(R.id.txtPlaceName);
            txtPlaceDistance=(TextView) itemView.findViewById(R.id.txtPlaceDistance);
            txtPlaceTown=(TextView)itemView.findViewById(R.id.txtPlaceTown);
            imgPrommo=(ImageView) itemView.findViewById(R.id.imgPrommo);
        }
    }
    /**
     * Holder for ad rows; image1 receives the ad picture.
     */
    public class RecyclerViewHoldersAds extends RecyclerView.ViewHolder{
        public ImageView image1;
        public RecyclerViewHoldersAds(View itemView) {
            super(itemView);
            image1=(ImageView) itemView.findViewById(R.id.image1);
        }
    }
}
