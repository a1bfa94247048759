/*
 * Robolectric tests that use the app as a user would: they log in, browse categories and
 * subcategories, check the order of places and category ads, tap ads and places, and open place
 * details and the classified and domestic help lists. Each test owns an AppWalk host. Its steps
 * (typed text, clicks, drawer items, back) drive the activity on top, and its settleUntil polls a
 * condition up to a limit of 60000. SearchTest also uses the static helpers enter, shown and rows,
 * so a change to them affects both classes.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The h2000dp qualifier gives a very tall screen, so long lists lay out more rows at once and
 * findViewByPosition in tapRow can reach rows further down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = AppWalk.PendingResults.class)
public class PlacesTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with a fresh host and
     * activity stack.
     */
    final AppWalk host = new AppWalk();

    /** Logged in, ads pager closed, on the main screen. */
    static ZentezoMainActivity enter(AppWalk host) {
        // Logs in with the seeded account and waits for the ads screen to open after login. The
        // single back closes that screen, so StartTest.main finds the main activity below it.
        host.start();
        host.step("type:input_email=tess@example.com");
        host.step("type:input_password=secret1");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 60000));
        host.step("back");
        return StartTest.main(host);
    }

    /**
     * Callers cast the result to the fragment they expect, so a wrong screen fails with
     * ClassCastException instead of an assertion message.
     */
    static Fragment shown(AppWalk host) {
        return StartTest.main(host).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
    }

    /** Places by name, ads as "ad" + id. */
    static List<String> rows(List<?> items) {
        List<String> out = new ArrayList<>();
        // Any item that is not a PlaceItem is cast to FeatureAdsItem, so a list holding another
        // type throws.
        for (Object o : items)
            out.add(o instanceof PlaceItem ? ((PlaceItem) o).getPlace_name() : "ad" + ((FeatureAdsItem) o).getId());
        return out;
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void categoriesLeadToSubcategoriesPlacesAndTheirDetail() {
        ZentezoMainActivity main = enter(host);
        host.step("drawer:Categories");
        CategoryFragment categories = (CategoryFragment) shown(host);
        assertEquals(5, count(categories.categoryRecycler));
        // Typing "acc" in the toolbar search narrows the five categories down to one row.
        search(main, "acc");
        assertEquals(1, count(categories.categoryRecycler));
        host.step("click:Accommodation");
        SubCategoryFragment subs = (SubCategoryFragment) shown(host);
        // Cafes lists "1,2": it belongs to Accommodation (2) as well as to Food & Drink (1)
        assertEquals(Arrays.asList("Cafes", "Hotels"), names(subs.shownItems));
        search(main, "hot");
        assertEquals(Arrays.asList("Hotels"), names(subs.shownItems));
        host.step("back");
        host.step("drawer:Categories");
        host.step("click:Food & Drink");
        assertEquals(Arrays.asList("Cafes", "Restaurants"), names(((SubCategoryFragment) shown(host)).shownItems));
        host.step("click:Cafes");
        // Waits both for the fragment switch and for rowListItem to be set before any list is
        // read.
        assertTrue(host.settleUntil(() -> shown(host) instanceof PlaceByCategoryFragment
                && ((PlaceByCategoryFragment) shown(host)).rowListItem != null, 60000));
        PlaceByCategoryFragment places = (PlaceByCategoryFragment) shown(host);

        // A-Z: priority groups 3, 2, 1, 0, newest first in each; category ad 3 heads, one after every five
        // places, the ads wrap around, one trails
        assertEquals(Arrays.asList("ad3", "Riverside Roasters", "Latte Lounge", "Bean There", "Night Owl Cafe", "Hilltop Espresso",
                "ad4", "Cup and Saucer", "Harbour Beans", "Espresso Lane", "Sandy Sips", "Corner Cup",
                "ad3", "The Daily Grind", "Morning Brew", "ad4"), rows(places.placeItemsNewSortingArrayList));
        // That makes 16 rows: 12 places plus ad3, ad4, ad3 again and the trailing ad4, so the
        // adapter shows the whole merged list.
        assertEquals(16, count(places.placebycategoryItemRecycler));
        // Most Popular reorders only the places; the ads keep rows 0, 6, 12 and 15.
        host.step("click:linMostPopular");
        assertEquals(Arrays.asList("ad3", "Corner Cup", "Morning Brew", "Riverside Roasters", "Bean There", "Latte Lounge",
                "ad4", "Night Owl Cafe", "Cup and Saucer", "Hilltop Espresso", "Harbour Beans", "Espresso Lane",
                "ad3", "The Daily Grind", "Sandy Sips", "ad4"), rows(places.placeItemsNewSortingArrayList));
        // Back to A-Z, so that row 0 is ad3 and row 6 is ad4 for the taps below.
        host.step("click:linAtoZ");

        // ad 3 reports its click and opens its URL; ad 4 has none
        host.outside.clear();
        tapRow(places.placebycategoryItemRecycler, 0);
        assertTrue(host.settleUntil(() -> !host.outside.isEmpty(), 60000));
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("https://www.places-service.example/go/3", host.outside.get(0).getDataString());
        // Row 6 is ad4, which has no URL, so the tap ends in an "Invalid Url" toast instead of an
        // outside intent.
        tapRow(places.placebycategoryItemRecycler, 6);
        assertTrue(host.settleUntil(() -> "Invalid Url".equals(ShadowToast.getTextOfLatestToast()), 60000));

        // a place opens its detail: images and reviews from the server
        host.step("tap:Bean There");
        assertTrue(host.top() instanceof PlaceDetailActivity);
        PlaceDetailActivity detail = (PlaceDetailActivity) host.top();
        // Reviews and images come from separate services, so the wait covers both lists reaching
        // two children.
        assertTrue(host.settleUntil(() -> detail.linReviews.getChildCount() == 2 && detail.linPlaceImages.getChildCount() == 2, 60000));
        assertTrue(host.screen().contains("Great coffee and friendly staff"));
        assertEquals("1 River Road", ((TextView) detail.findViewById(R.id.txtPlaceAddress)).getText().toString());
        host.step("back");

        // a place with neither images nor reviews shows both empty, no error
        host.step("tap:Cup and Saucer");
        PlaceDetailActivity bare = (PlaceDetailActivity) host.top();
        assertEquals("Cup and Saucer", ((TextView) bare.findViewById(R.id.txtPlaceName)).getText().toString());
        // There is nothing to wait for here, so settle lets the pending detail requests finish
        // before both empty lists are counted.
        host.settle();
        assertEquals(0, bare.linPlaceImages.getChildCount() + bare.linReviews.getChildCount());
        assertTrue(!host.screen().contains("Error"));
    }

    /**
     * findViewByPosition gives null for a row that is not laid out, so the position must be on
     * screen.
     */
    void tapRow(RecyclerView list, int position) {
        AppWalk.tap(list.getLayoutManager().findViewByPosition(position));
        host.settle();
    }

    /**
     * setQuery with submit false fires only the text-change listener, as typing would; settle then
     * lets the list filter.
     */
    void search(ZentezoMainActivity main, String text) {
        ((SearchView) AppWalk.toolbar(main.getWindow().getDecorView()).getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        host.settle();
    }

    static List<String> names(List<SubCategoryItem> items) {
        List<String> out = new ArrayList<>();
        for (SubCategoryItem item : items) out.add(item.getName());
        return out;
    }

    @Test
    public void mostPopularTreatsNonNumericCountsAsEqualAndListsEveryPlaceWithoutAds() throws Exception {
        enter(host);
        host.step("drawer:Categories");
        host.step("click:Accommodation");
        host.step("click:Hotels");
        assertTrue(host.settleUntil(() -> ((PlaceByCategoryFragment) shown(host)).rowListItem != null, 60000));
        PlaceByCategoryFragment places = (PlaceByCategoryFragment) shown(host);
        // category 2 has a single ad: it heads and trails the list
        assertEquals(Arrays.asList("ad5", "Harbour Hotel", "ad5"), rows(places.placeItemsNewSortingArrayList));
        // Emptying the category ads before the new response is loaded leaves the re-sorted list
        // with places only.
        places.featureAdsItems.clear();
        // Four made-up places in package 0 whose popularity counts are 3, 12, empty and 7.
        places.setResponseFromService(new JSONArray("[" + place("A", 0, "3") + "," + place("B", 0, "12") + ","
                + place("C", 0, "") + "," + place("D", 0, "7") + "]"));
        places.mostpularTab();
        // The counts 12, 7 and 3 give B, D, A, from most to least popular; C, whose count is
        // empty, comes last.
        assertEquals(Arrays.asList("B", "D", "A", "C"), rows(places.placeItemsNewSortingArrayList));
    }

    /**
     * All places share one creation time and none is a promo, so only the popularity count tells
     * them apart under Most Popular. Each id is 9 followed by the first letter of the name.
     */
    static String place(String name, int pkg, String popular) {
        return "{\"place_id\":\"9" + name.charAt(0) + "\",\"place_name\":\"" + name + "\",\"pacakge_id\":\"" + pkg
                + "\",\"most_populars\":\"" + popular + "\",\"is_promo\":\"0\",\"create_at\":\"2024-01-01 00:00:00\"}";
    }

    @Test
    public void classifiedAndDomesticHelpListTheirOwnSubcategoriesAndPlaces() {
        enter(host);
        host.step("click:btnClassified");
        assertEquals(Arrays.asList("Cars", "Furniture"), names(((ClassifiedFragment) shown(host)).subCategoryItems));
        host.step("click:Cars");
        // Cars has one place; waiting on the size keeps the tap below from firing before that
        // place is listed.
        assertTrue(host.settleUntil(() -> ((ClassifiedByCategoryFragment) shown(host)).placeItems.size() == 1, 60000));
        host.step("tap:Used Hatchback");
        assertTrue(host.top() instanceof PlaceDetailActivity);
        // The first back closes the detail and the second leaves the Cars list, which lands on
        // ClassifiedFragment.
        host.step("back");
        host.step("back");
        assertTrue(shown(host) instanceof ClassifiedFragment);
        host.step("back");
        host.step("click:btnDomesticHelp");
        assertEquals(Arrays.asList("Cleaners", "Nannies"), names(((DomesticHelpFragment) shown(host)).subCategoryItems));
        host.step("click:Cleaners");
        assertTrue(host.settleUntil(() -> host.find("Home Sparkle Cleaners") != null, 60000));
    }
}
