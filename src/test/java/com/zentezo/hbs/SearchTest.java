/*
 * Robolectric tests of the three search forms (by keyword, by city and near the user), each
 * started from the Cafes place list and ending in list or map results. openCafes reaches that list
 * through PlacesTest's login and navigation steps. results and noResult wait for the two possible
 * outcomes. rows turns a result list into place names and "ad" ids so the order can be compared.
 * Feature ads are mixed into list results in the same pattern as category ads are in PlacesTest.
 */
package com.zentezo.hbs;

import static com.zentezo.hbs.PlacesTest.rows;
import static com.zentezo.hbs.PlacesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = AppWalk.PendingResults.class)
public class SearchTest {
    final AppWalk host = new AppWalk();

    void openCafes() {
        PlacesTest.enter(host);
        host.step("drawer:Categories");
        host.step("click:Food & Drink");
        host.step("click:Cafes");
        assertTrue(host.settleUntil(() -> shown(host) instanceof PlaceByCategoryFragment
                && ((PlaceByCategoryFragment) shown(host)).rowListItem != null, 60000));
    }

    /**
     * Waits until the results screen is on top with exactly the given number of rows, places and
     * ads together, then returns it.
     */
    SearchResultActivity results(int rows) {
        assertTrue(host.settleUntil(() -> host.top() instanceof SearchResultActivity
                && ((SearchResultActivity) host.top()).placeItemsNewSortingArrayList.size() == rows, 60000));
        return (SearchResultActivity) host.top();
    }

    /**
     * Waits for the "No Result" message and closes it with OK, which leaves the search form ready
     * for the next step.
     */
    void noResult() {
        assertTrue(host.settleUntil(() -> host.screen().contains("No Result"), 60000));
        host.step("click:OK");
    }

    @Test
    public void keywordSearchListsPlacesWithFeatureAdsAndOpensPlacesAndAds() {
        openCafes();
        host.step("click:rippleSearchByKeyword");
        assertFalse(host.screen().contains("Map Results"));
        host.step("type:edtSearchKeyword=zzz");
        host.step("click:List Results");
        noResult();

        // without feature ads each place is listed once, by priority group, newest first
        host.step("click:rippleSearchByKeyword");
        // The block runs while feature_ads.php cannot be reached, which is why the 12 places come
        // with no ads.
        NewsAndSplashTest.unreachable(() -> {
            host.step("click:List Results");
            assertEquals(Arrays.asList("Riverside Roasters", "Latte Lounge", "Bean There", "Night Owl Cafe", "Hilltop Espresso",
                    "Cup and Saucer", "Harbour Beans", "Espresso Lane", "Sandy Sips", "Corner Cup", "The Daily Grind", "Morning Brew"),
                    rows(results(12).placeItemsNewSortingArrayList));
        }, "feature_ads.php");
        host.step("back");

        host.step("click:rippleSearchByKeyword");
        host.step("click:List Results");
        // That makes 16 rows: 12 places and 4 feature ads, with ad1 and ad2 each used twice.
        SearchResultActivity list = results(16);
        // priority groups, newest first; feature ad 1 heads, one after every five places, wrapping, one trails
        assertEquals(Arrays.asList("ad1", "Riverside Roasters", "Latte Lounge", "Bean There", "Night Owl Cafe", "Hilltop Espresso",
                "ad2", "Cup and Saucer", "Harbour Beans", "Espresso Lane", "Sandy Sips", "Corner Cup",
                "ad1", "The Daily Grind", "Morning Brew", "ad2"), rows(list.placeItemsNewSortingArrayList));
        // Row 1 is the place Riverside Roasters, yet an AdsItemViewHolder holds it; this is the
        // holder for place rows with pictures.
        assertTrue(list.placeList.findViewHolderForAdapterPosition(1) instanceof AdsItemViewHolder);
        host.step("click:linMostPopular");
        // Most Popular here leaves only the 12 places, unlike the category list, where the ads
        // keep their rows.
        assertEquals(12, list.placeList.getAdapter().getItemCount());
        assertEquals("Corner Cup", firstName(list.placeList));
        host.step("click:linAtoZ");

        // Under A-Z, row 0 is ad1, and tapping it sends its URL out of the app; row 2 is Latte
        // Lounge.
        tap(list.placeList, 0);
        assertTrue(host.settleUntil(() -> !host.outside.isEmpty(), 60000));
        assertEquals("http://www.ads-service.example/go/1", host.outside.get(0).getDataString());
        tap(list.placeList, 2);
        assertTrue(host.top() instanceof PlaceDetailActivity);
        assertEquals("Latte Lounge", ((PlaceDetailActivity) host.top()).placeItem.getPlace_name());
    }

    /**
     * This only works when row 0 is laid out and held by an AdsItemViewHolder, as it is after Most
     * Popular.
     */
    static String firstName(RecyclerView list) {
        return ((AdsItemViewHolder) list.findViewHolderForAdapterPosition(0)).txtPlaceName.getText().toString();
    }

    void tap(RecyclerView list, int position) {
        AppWalk.tap(list.getLayoutManager().findViewByPosition(position));
        host.settle();
    }

    /**
     * Types part of a name into the city box, then picks the full city name from the suggestions.
     */
    void pickCity(String typed, String city) {
        host.step("type:autoCompleteCity=" + typed);
        host.step("choose:" + city);
    }

    @Test
    public void cityAndNearMeSearchesGiveMapAndListWithThePromoFilter() {
        openCafes();
        host.step("click:rippleSearchByCity");
        host.step("click:Map Results");
        // Map Results with no city chosen sets an error on the city box and stays on the form.
        assertEquals("Choose City", ((AutoCompleteTextView) host.find("autoCompleteCity")).getError().toString());
        assertTrue(host.screen().contains("Search Places by City"));
        pickCity("sand", "Sandport");
        assertEquals("Sandport", ((AutoCompleteTextView) host.find("autoCompleteCity")).getText().toString());
        // Sandport's two cafes are not promo places
        host.step("click:chkPromoOnly");
        host.step("click:List Results");
        noResult();

        host.step("click:rippleSearchByCity");
        pickCity("river", "Riverton");
        host.step("click:Map Results");
        assertTrue(host.settleUntil(() -> host.top() instanceof SearchMapResultActivity, 60000));
        ListView map = host.top().findViewById(R.id.lstMapPlaces);
        // Riverton has six places in the map list; each row shows the name above its coordinates.
        assertEquals(6, map.getAdapter().getCount());
        assertTrue(host.screen().contains("Bean There\nLat 6.9275, Lng 79.862"));
        host.step("back");

        host.step("location:6.9271,79.8612");
        host.step("click:rippleSearchNearMe");
        host.step("click:chkPromoOnly");
        host.step("click:chkIsLoadPicture");
        host.step("click:List Results");
        SearchResultActivity list = results(4);
        // There are two promo places near the faked location, fewer than five, so ad1 heads the
        // list and ad2 trails it with nothing between them.
        assertEquals(Arrays.asList("ad1", "Latte Lounge", "Bean There", "ad2"), rows(list.placeItemsNewSortingArrayList));
        // chkIsLoadPicture was clicked, so place rows use the holder without a picture.
        assertTrue(list.placeList.findViewHolderForAdapterPosition(1) instanceof SearchResultActivity.RecyclerViewHoldersWithoutPicture);
    }
}
