/*
 * Shows the signed-in user's posted ads split over three ViewPager pages (active at 0, pending at
 * 1, expired at 2), each page holding its own RecyclerView and empty-state text.
 * setResponseFromService parses a JSON array of places, orders them by package priority and then
 * date, and installs a fresh pager adapter. It then moves the pager through pages 0, 2 and 1; each
 * page change the pager reports runs that tab's filter through onPageSelected. Each filter points
 * the shared list and text fields at its own page with usePage and binds a new adapter built from
 * rowListItem. The expired tab's renew button posts a status change and, on success, reloads the
 * places.
 */
package com.zentezo.hbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zentezo.hbs.apicall.GetMyPlacesTask;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePostedAdsFragment extends Fragment {
    ViewPager viewpager;
    LinearLayout linActive, linExpire, linPending;
    RecyclerView mangePostedAdsRecyclerView;
    MangePostedAdsAdapter rcAdapter;
    TextView txtNoAdsFound;
    /**
     * Every place from the latest response, in the order setResponseFromService leaves it; the
     * three tab filters only read it.
     */
    List<PlaceItem> rowListItem = new ArrayList<>();
    /**
     * Distinct package priorities in the order they are first met in the sorted places, with 0
     * always added last if absent; it sets the group order of rowListItem.
     */
    List<Integer> prioArrayList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.manage_ads_fragment, null);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Post Ad");
        initializeView(view);
        // Tab buttons map to pages out of visual order: active is 0, pending is 1 and expired is
        // 2, matching the branches in onPageSelected.
        linActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewpager.setCurrentItem(0);
            }
        });
        linExpire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewpager.setCurrentItem(2);
            }
        });
        linPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewpager.setCurrentItem(1);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any position other than 1 or 2 falls through to the active filter.
                if (position == 1) {
                    pendingAds();
                } else if (position == 2) {
                    expireAds();
                } else {
                    activeAds();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }

        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the places each time the fragment resumes, but only when a connection is
        // present; offline it just shows the snackbar from checkConnection.
        if (checkConnection())
            new GetMyPlacesTask(getActivity()).execute();
    }

    /**
     * Highlights the active tab, then keeps places whose expiry time is still ahead, whose expiry
     * differs from the creation time, and whose status is non-null and not "0".
     */
    public void activeAds() {
        linActive.setBackgroundResource(R.drawable.button_green_select);
        linExpire.setBackgroundResource(R.drawable.button_black_default);
        linPending.setBackgroundResource(R.drawable.button_black_default);
        usePage(0);
        List<PlaceItem> finalListItems = new ArrayList<>();
        for (int i = 0; i < rowListItem.size(); i++) {
            // isExpiryDate is negative only when now sorts before the expiry string; a result of
            // exactly 0 puts the ad in neither the active nor the expired list.
            if (isExpiryDate(rowListItem.get(i).getExpiry_dt())<0 && !rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at()))
                if(rowListItem.get(i).getStatus()!=null && !rowListItem.get(i).getStatus().equals("0")){
                    finalListItems.add(rowListItem.get(i));
            }
        }
        // A new adapter over a new filtered list is built on every call; it is wrapped in
        // AlphaInAnimationAdapter and then ScaleInAnimationAdapter, and the outer wrapper is what
        // the list receives.
        rcAdapter = new MangePostedAdsAdapter(getActivity(), finalListItems);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleInAnimationAdapter);
        // The empty-state text is only shown and filled when the filtered list has no items, so it
        // lives on the same page as the list usePage picked.
        if (finalListItems.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any active Ads found right now");
        }
    }

    void expireAds() {
        linActive.setBackgroundResource(R.drawable.button_black_default);
        linExpire.setBackgroundResource(R.drawable.button_green_select);
        linPending.setBackgroundResource(R.drawable.button_black_default);
        usePage(2);
        List<PlaceItem> finalListItems = new ArrayList<>();
        for (int i = 0; i < rowListItem.size(); i++) {
            // Expired means the current time sorts after the expiry string, with the same
            // creation-time and status rules as the active tab; a parse failure in isExpiryDate
            // returns 1 and also lands here.
            if (isExpiryDate(rowListItem.get(i).getExpiry_dt())>0 && !rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at())){
                if(rowListItem.get(i).getStatus()!=null && !rowListItem.get(i).getStatus().equals("0")){
                    finalListItems.add(rowListItem.get(i));
                }
            }
        }
        rcAdapter = new MangePostedAdsAdapter(getActivity(), finalListItems);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleInAnimationAdapter);
        if (finalListItems.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any expire Ads found right now");
        }
    }

    void pendingAds() {
        linActive.setBackgroundResource(R.drawable.button_black_default);
        linExpire.setBackgroundResource(R.drawable.button_black_default);
        linPending.setBackgroundResource(R.drawable.button_green_select);
        usePage(1);
        List<PlaceItem> finalListItems = new ArrayList<>();
        for (int i = 0; i < rowListItem.size(); i++) {
            // Pending takes either an expiry equal to the creation time or status "0", so it can
            // overlap neither other tab for those items; "0".equals is used so a null status is
            // not matched.
            if (rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at()) || "0".equals(rowListItem.get(i).getStatus())) {
                finalListItems.add(rowListItem.get(i));
            }
        }
        rcAdapter = new MangePostedAdsAdapter(getActivity(), finalListItems);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleInAnimationAdapter);
        if (finalListItems.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any pending Ads found right now");
        }
    }

    /** Points the list and its "No any ... Ads" text at the page of that tab. */
    void usePage(int position) {
        // Pages are found by the Integer tag instantiateItem set; if the page for this position
        // has not been created, page is null and the next line throws.
        View page = viewpager.findViewWithTag(position);
        mangePostedAdsRecyclerView = (RecyclerView) page.findViewById(R.id.mangePostedAdsRecyclerView);
        txtNoAdsFound = (TextView) page.findViewById(R.id.txtNoAdsFound);
    }

    /**
     * Returns the String.compareTo result of the current local time, formatted as "yyyy-MM-dd
     * HH:mm:ss", against the given string.
     */
    int isExpiryDate(String strDateToCompare) {
        try {
            Calendar instance = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String getCurrentDateTime = formatterdfs.format(instance.getTime());
            Log.d("getCurrentDateTime", getCurrentDateTime);
            // Because the format is fixed-width with the largest unit first, character order
            // equals time order when the stored value uses the same format; a later expiry gives a
            // negative result, an earlier one a positive result.
            return getCurrentDateTime.compareTo(strDateToCompare);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a null argument to compareTo, is treated as already past
            // expiry.
            return 1;
        }
    }

    /**
     * Supplies the three page views; each new page reassigns the fragment's shared list and
     * empty-text fields, so after instantiation they point at the last page built until usePage
     * moves them.
     */
    class CustomPagerAdapter extends PagerAdapter {
        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mange_page_item, collection, false);
            // The tag is the autoboxed position, which findViewWithTag in usePage matches by
            // equals.
            layout.setTag(position);
            collection.addView(layout);
            mangePostedAdsRecyclerView = (RecyclerView) layout.findViewById(R.id.mangePostedAdsRecyclerView);
            mangePostedAdsRecyclerView.setHasFixedSize(true);
            // Each page's list gets its own linear layout manager; setHasFixedSize tells
            // RecyclerView that adapter changes do not alter its size.
            mangePostedAdsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            txtNoAdsFound= (TextView) layout.findViewById(R.id.txtNoAdsFound);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

    /**
     * When offline, shows an error snackbar anchored on the active tab view and returns false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnakeForErrororSuccess(linActive, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    private void initializeView(View view) {
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 2 with three pages keeps every page instantiated, which usePage needs to find
        // each page by tag.
        viewpager.setOffscreenPageLimit(2);
        linActive = (LinearLayout) view.findViewById(R.id.linActive);
        linPending = (LinearLayout) view.findViewById(R.id.linPending);
        linExpire = (LinearLayout) view.findViewById(R.id.linExpire);
    }

    /**
     * Replaces rowListItem with the parsed places, groups them by package priority, and always
     * rebuilds the pager, even for a null array or a failure during parsing.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        rowListItem=new ArrayList<>();
        prioArrayList.clear();
        try {
            if (jsonArray!=null){
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PlaceItem placeItems = new PlaceItem(jsonArray.optJSONObject(i).toString());
                        rowListItem.add(placeItems);
                    }
                    // Sorted by priority first so prioArrayList collects priorities in that order.
                    Collections.sort(rowListItem, new PriorityPlaceComparator());
                }
                for (int i=0; i<rowListItem.size(); i++){
                    // Places with package id 0 add no priority here; the 0 priority is added
                    // afterwards so those places still get a group.
                    if (rowListItem.get(i).getPacakge_id()!=0){
                        if (!prioArrayList.contains(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority())){
                            prioArrayList.add(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority());
                        }
                    }
                }
                if (!prioArrayList.contains(0)) {
                    prioArrayList.add(0);
                }
                // group the places by package priority, each group sorted by date
                List<PlaceItem> mainList = new ArrayList<>();
                // Builds groups in prioArrayList order, each sorted by DuplicateDateComparator;
                // for priorities found as 3 then 1, output is every priority-3 place by date, then
                // priority-1, then priority-0. A place is kept only if its package priority equals
                // some entry, and at most once since entries are distinct.
                for (int k=0; k<prioArrayList.size(); k++){
                    List<PlaceItem> listItems = new ArrayList<>();
                    for (int l=0; l<rowListItem.size(); l++){
                        if (prioArrayList.get(k)==PrefUtils.getPackageItemById(rowListItem.get(l).getPacakge_id()).getPriority()){
                            listItems.add(rowListItem.get(l));
                        }
                    }
                    Collections.sort(listItems, new DuplicateDateComparator());
                    mainList.addAll(listItems);
                }
                // rowListItem is only replaced once every group is built; an exception earlier
                // leaves it holding the parsed, priority-sorted places.
                rowListItem.clear();
                rowListItem.addAll(mainList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new adapter recreates all three pages, so stale page views from an earlier
            // response are not reused.
            viewpager.setAdapter(new CustomPagerAdapter(getActivity()));
            // Stepping through 0, 2 and 1 makes the pager report page changes so the tab filters
            // run, leaving the pending page selected.
            viewpager.setCurrentItem(0);
            viewpager.setCurrentItem(2);
            viewpager.setCurrentItem(1);
        }
    }

    /**
     * Binds one ad row: unique id button, expiry date shown in red, package code, and a renew
     * button for the expired tab.
     */
    class MangePostedAdsAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
        private List<PlaceItem> itemList;
        private Context context;

        public MangePostedAdsAdapter(Context context, List<PlaceItem> itemList) {
            this.itemList = itemList;
            this.context = context;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View layoutView = layoutInflater.inflate(R.layout.mange_posted_ads_item, null);
            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
            holder.btnUniqueId.setText(itemList.get(position).getUnique_id());
            String expiryText = "Ex. Date : " + "<font color='red'>" + itemList.get(position).getExpiry_dt() + "</font>.";
            holder.txtExpiryDate.setText(PrefUtils.fromHtml(expiryText));
            PackageItem packageItem = PrefUtils.getPackageItemById(itemList.get(position).getPacakge_id());
            // A package id with no known package shows "No Package Selected" instead of a code.
            if (packageItem != null)
                holder.txtPackageType.setText(packageItem.getCode());
            else
                holder.txtPackageType.setText("No Package Selected");
            // Renew is only offered when the pager is on the expired page at bind time.
            if (viewpager.getCurrentItem() == 2) {
                holder.btnRenewAds.setVisibility(View.VISIBLE);
            } else {
                holder.btnRenewAds.setVisibility(View.GONE);
            }
            // Both click handlers capture the bind-time position and read itemList at that index
            // when tapped.
            holder.btnUniqueId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens place details with the place passed as a Serializable extra, using a
                    // slide-in animation.
                    Intent placeDetailIntent = new Intent(getActivity(), PlaceDetailActivity.class);
                    placeDetailIntent.putExtra("place", (Serializable) itemList.get(position));
                    startActivity(placeDetailIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                }
            });
            holder.btnRenewAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Renewing sends status "0", the value the pending filter selects on.
                    changeAdsStatus(String.valueOf(itemList.get(position).getPlace_id()), "0");
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.itemList.size();
        }
    }

    /**
     * Posts place_id and status as form fields and, on a true "status" in the JSON reply, toasts
     * and reloads the places.
     */
    void changeAdsStatus(String placeId, String statusId) {
        PrefUtils.getCurrentUser(getActivity());
        Ion.with(getActivity())
                .load("https://www.service-host.example/service/places_status_edit.php")
                .setBodyParameter("place_id", placeId)
                .setBodyParameter("status", statusId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The reply can arrive after the fragment has detached, when getActivity
                        // is null and no dialog or toast can be shown.
                        if (getActivity() == null)
                            return;
                        boolean submitted = false;
                        try {
                            // A failed request gives a null result, whose parse throws and leaves
                            // submitted false, so network and server failures both end in the
                            // error dialog.
                            submitted = new JSONObject(result).optBoolean("status");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (!submitted) {
                            PrefUtils.showAlertDialog(getActivity(), "Error", getString(R.string.server_error));
                            return;
                        }
                        Toast.makeText(getActivity(), "Your Ad Renewal request has been submitted for approval", Toast.LENGTH_SHORT).show();
                        // The reload runs only when a connection is present; otherwise
                        // checkConnection shows its snackbar.
                        if (checkConnection()) {
                            try {
                                GetMyPlacesTask ajaxTask = new GetMyPlacesTask(getActivity());
                                ajaxTask.execute();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Holds the four views of one ad row, looked up once when the row is created.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView txtExpiryDate, txtPackageType;
        public Button btnUniqueId, btnRenewAds;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txtExpiryDate = (TextView) itemView.findViewById(R.id.txtExpiryDate);
            txtPackageType = (TextView) itemView.findViewById(R.id.txtPackageType);
            btnUniqueId = (Button) itemView.findViewById(R.id.btnUniqueId);
            btnRenewAds = (Button) itemView.findViewById(R.id.btnRenewAds);
        }
    }
}
