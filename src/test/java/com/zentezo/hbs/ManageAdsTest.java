/*
 * Robolectric tests of the Manage Posted Ads screen, whose pager has Active, Pending and Expired
 * tabs, each with its own RecyclerView of the user's places. openManageAds resets place 8 on the
 * server, logs in and opens the screen. tab() selects a tab and binds every row by hand through
 * that page's adapter, reducing each row to its unique id. Tests also feed rows through
 * setResponseFromService to check tab assignment and ordering without the server.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageAdsTest {
    final AppWalk host = new AppWalk();

    ManagePostedAdsFragment openManageAds() throws Exception {
        // Setting place 8 back to status 1 undoes a renewal from an earlier test, so each test
        // starts with that ad expired and awaiting renewal.
        MyPlacesTest.post("places_status_edit.php", "place_id=8&status=1");
        ZentezoMainActivity main = MyPlacesTest.loginAsTess(host);
        host.step("drawer:Manage Posted Ads");
        ManagePostedAdsFragment ads = (ManagePostedAdsFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        // Waits until the fragment has built rcAdapter before any tab is read.
        assertTrue(host.settleUntil(() -> ads.rcAdapter != null, 20000));
        return ads;
    }

    /** Picks a tab and binds the rows of the list on the page the pager now shows: unique ids, with "+renew" where the
     *  renew button shows. (Under Robolectric nothing is drawn, so the pager's smooth scroll never ends: rows are read
     *  from the adapter of that page's list.) */
    @SuppressWarnings("unchecked")
    List<ManagePostedAdsFragment.RecyclerViewHolders> tab(ManagePostedAdsFragment ads, String tab, List<String> ids) throws Exception {
        host.step("click:" + tab);
        RecyclerView listView = shownPage(ads).findViewById(R.id.mangePostedAdsRecyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> list = (RecyclerView.Adapter<RecyclerView.ViewHolder>) listView.getAdapter();
        List<ManagePostedAdsFragment.RecyclerViewHolders> rows = new ArrayList<>();
        // ids is cleared so the caller's list reflects only this tab.
        ids.clear();
        for (int i = 0; i < list.getItemCount(); i++) {
            // Each row gets a fresh holder of view type 0, bound to position i.
            ManagePostedAdsFragment.RecyclerViewHolders row = (ManagePostedAdsFragment.RecyclerViewHolders) list.onCreateViewHolder(listView, 0);
            list.onBindViewHolder(row, i);
            rows.add(row);
            ids.add(row.btnUniqueId.getText() + (row.btnRenewAds.getVisibility() == View.VISIBLE ? "+renew" : ""));
        }
        // The no-ads text must show exactly when the tab has no rows.
        assertEquals(rows.isEmpty() ? View.VISIBLE : View.GONE, noAdsText(ads).getVisibility());
        return rows;
    }

    /** The page whose pager position is the current item. */
    static View shownPage(ManagePostedAdsFragment ads) throws Exception {
        // ViewPager keeps each page's position in a non-public LayoutParams field. Matching that
        // field to the current item finds the right child, since the children need not be in page
        // order.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < ads.viewpager.getChildCount(); i++)
            if (position.getInt(ads.viewpager.getChildAt(i).getLayoutParams()) == ads.viewpager.getCurrentItem())
                return ads.viewpager.getChildAt(i);
        // A page not yet created at the current position fails the test.
        throw new AssertionError("no page at " + ads.viewpager.getCurrentItem());
    }

    static TextView noAdsText(ManagePostedAdsFragment ads) throws Exception {
        return shownPage(ads).findViewById(R.id.txtNoAdsFound);
    }

    List<String> tab(ManagePostedAdsFragment ads, String tab) throws Exception {
        List<String> ids = new ArrayList<>();
        tab(ads, tab, ids);
        return ids;
    }

    @Test
    public void myAdsAreSortedOntoTheirTabsAndAUniqueIdOpensThePlace() throws Exception {
        ManagePostedAdsFragment ads = openManageAds();
        // Place 8 is the only expired ad, so it alone carries the renew button.
        assertEquals(Arrays.asList("ZT1001", "ZT1004"), tab(ads, "Active"));
        assertEquals(Arrays.asList("ZT1007", "ZT1009"), tab(ads, "Pending"));
        assertEquals(Arrays.asList("ZT1008+renew"), tab(ads, "Expired"));
        List<String> ids = new ArrayList<>();
        assertEquals("SILVER", tab(ads, "Expired", ids).get(0).txtPackageType.getText().toString());

        // The second Active row is ZT1004, so its id button opens the detail screen for place 4.
        tab(ads, "Active", ids).get(1).btnUniqueId.performClick();
        host.settle();
        assertTrue(host.top() instanceof PlaceDetailActivity);
        assertEquals(4, ((PlaceItem) host.top().getIntent().getSerializableExtra("place")).getPlace_id());
    }

    @Test
    public void renewingAnExpiredAdSendsItForApprovalAndItMovesToPending() throws Exception {
        ManagePostedAdsFragment ads = openManageAds();
        ShadowToast.reset();
        // Renewing submits the expired ad. The toast confirms it, the server sets status 0, and
        // the ad moves from Expired to the head of Pending.
        tab(ads, "Expired", new ArrayList<>()).get(0).btnRenewAds.performClick();
        assertTrue(host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals("Your Ad Renewal request has been submitted for approval", ShadowToast.getTextOfLatestToast());
        host.settle();
        assertEquals("0", MyPlacesTest.serverPlace(8).getString("status"));
        assertEquals(Arrays.asList(), tab(ads, "Expired"));
        assertEquals("No any expire Ads found right now", noAdsText(ads).getText().toString());
        assertEquals(Arrays.asList("ZT1008", "ZT1007", "ZT1009"), tab(ads, "Pending"));
        assertEquals(Arrays.asList("ZT1001", "ZT1004"), tab(ads, "Active"));

        // a renewal the server refuses (a place it no longer holds) is reported, not announced as submitted
        ads.setResponseFromService(new JSONArray().put(new org.json.JSONObject().put("place_id", 999).put("unique_id", "GONE")
                .put("pacakge_id", "2").put("status", "1").put("create_at", "2023-01-01 08:00:00").put("expiry_dt", "2023-02-01 08:00:00")));
        host.settle();
        ShadowToast.reset();
        tab(ads, "Expired", new ArrayList<>()).get(0).btnRenewAds.performClick();
        assertTrue(host.settleUntil(() -> host.find("Server error. Please try again later.") != null, 20000));
        // No toast is shown; the refusal appears only as text on screen.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsFollowExpiryStatusAndPackagePriorityThenNewestFirst() throws Exception {
        ManagePostedAdsFragment ads = openManageAds();
        // Approved rows whose period has started and not ended go to Active, unapproved or
        // not-yet-started rows go to Pending, and approved rows past expiry go to Expired. Within
        // a tab, rows go by package priority and then newest create_at first, so NEW-GOLD of June
        // precedes OLD-GOLD of January.
        String[][] rows = {
                // unique_id, package, status, create_at, expiry_dt
                {"OLD-GOLD", "1", "1", "2024-01-01 08:00:00", "2099-01-01 00:00:00"},
                {"NONE", "0", "1", "2024-09-01 08:00:00", "2099-01-01 00:00:00"},
                {"NEW-GOLD", "1", "1", "2024-06-01 08:00:00", "2099-01-01 00:00:00"},
                {"BRONZE", "3", "1", "2024-08-01 08:00:00", "2099-01-01 00:00:00"},
                {"UNAPPROVED", "2", "0", "2024-05-01 08:00:00", "2099-01-01 00:00:00"},
                {"UNAPPROVED-PAST", "0", "0", "2023-01-01 08:00:00", "2023-02-01 08:00:00"},
                {"NOT-STARTED", "0", "1", "2099-01-01 00:00:00", "2099-01-01 00:00:00"},
                {"LAPSED", "2", "1", "2023-01-01 08:00:00", "2023-02-01 08:00:00"}};
        JSONArray json = new JSONArray();
        for (String[] r : rows)
            json.put(new org.json.JSONObject().put("place_id", json.length() + 100).put("unique_id", r[0]).put("pacakge_id", r[1])
                    .put("status", r[2]).put("create_at", r[3]).put("expiry_dt", r[4]));
        ads.setResponseFromService(json);
        host.settle();
        assertEquals(Arrays.asList("NEW-GOLD", "OLD-GOLD", "BRONZE", "NONE"), tab(ads, "Active"));
        // UNAPPROVED-PAST is past its expiry but unapproved, so it stays in Pending and gets no
        // renew button.
        assertEquals(Arrays.asList("UNAPPROVED", "NOT-STARTED", "UNAPPROVED-PAST"), tab(ads, "Pending"));
        assertEquals(Arrays.asList("LAPSED+renew"), tab(ads, "Expired"));

        // a package of priority 0 joins the places without one, each listed once
        int bronze = PrefUtils.PACKAGE_LIST.indexOf(PrefUtils.getPackageItemById(3));
        // With priority 0, BRONZE joins the no-package group, where newest first puts NONE of
        // September before BRONZE of August.
        PackageItem was = PrefUtils.PACKAGE_LIST.set(bronze, new PackageItem("{\"id\":3,\"code\":\"BRONZE\",\"priority\":0}"));
        try {
            ads.setResponseFromService(json);
            host.settle();
            assertEquals(Arrays.asList("NEW-GOLD", "OLD-GOLD", "NONE", "BRONZE"), tab(ads, "Active"));
        } finally {
            PrefUtils.PACKAGE_LIST.set(bronze, was);
        }
    }
}
