/*
 * Robolectric tests of the main screen and of the ads pager shown after login. Each test drives
 * the app through AppWalk steps and reads the fragment in the main frame, the latest alert and
 * chosen views to check where navigation lands. post() calls the backend services directly over
 * HTTP, both to create fixtures such as a fresh account and to read back what the server stored.
 * Picasso's static singleton is cleared before each test, so image loading starts anew in every
 * sandbox.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final AppWalk host = new AppWalk();

    @Before
    public void freshPicasso() throws Exception {
        // Reflection reaches Picasso's private static singleton. Setting it to null makes the next
        // Picasso lookup build a new instance for this test's application instead of reusing an
        // earlier one.
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The query is sent as the POST body, so the caller must form-encode it, for example "+" for a
     * space. A non-JSON answer or an HTTP error status throws.
     */
    static JSONObject post(String service, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.api-host.example/service/" + service).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    ZentezoMainActivity login(String email, String password) {
        host.start();
        host.step("type:input_email=" + email);
        host.step("type:input_password=" + password);
        host.step("click:Login");
        // Login passes through the ads pager first. Its page count depends on the server's promos,
        // so next is clicked until it hides on the last page, where skip leads to the main screen.
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000));
        while (host.find("intro_btn_next").isShown()) host.step("click:intro_btn_next");
        host.step("click:intro_btn_skip");
        assertTrue(host.top() instanceof ZentezoMainActivity);
        return (ZentezoMainActivity) host.top();
    }

    Fragment shown() {
        return ((ZentezoMainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
    }

    String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has shown or the latest one was dismissed. The "title:
        // message" form lets a test compare both parts at once.
        return d != null && d.isShowing() ? shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage() : null;
    }

    @Test
    public void userLandsOnMainWithHeaderAdsPagerAndDeviceToken() throws Exception {
        // nanoTime keeps the email unique, so registration never meets an account left by an
        // earlier run.
        String email = "main" + System.nanoTime() + "@example.com";
        JSONObject user = post("registration.php", "name=Mona+Main&email=" + email + "&password=pw123456&login_type=4"
                + "&photo_url=http://www.api-host.example/uploads/user_2.png").getJSONObject("data");
        host.start();
        host.step("type:input_email=" + email);
        host.step("type:input_password=pw123456");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000));

        // five promo places on the server: four on the first page, one on the second
        AdsDisplayActivity ads = (AdsDisplayActivity) host.top();
        // The static adslist holds all five ads, not only the four shown on the first page.
        assertEquals(5, AdsDisplayActivity.adslist.size());
        assertEquals("Bean There", ((TextView) host.find("txtAdsName")).getText().toString());
        ImageView picture = (ImageView) host.find("imgAds");
        assertTrue(host.settleUntil(() -> picture.getDrawable() != null, 10000));
        host.step("click:intro_btn_next");
        assertPage(ads, 1, 2, "Home Sparkle Cleaners");
        host.step("click:intro_btn_skip");
        ZentezoMainActivity main = (ZentezoMainActivity) host.top();

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Mona Main", ((TextView) header.findViewById(R.id.txtUserName)).getText().toString());
        ImageView photo = header.findViewById(R.id.imageView);
        // The header photo starts as the guest drawable and is replaced once the photo_url given
        // at registration loads.
        assertTrue(host.settleUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.user_guest, 10000));

        // the server keeps the token the main screen sent for this user
        JSONObject push = post("call_push.php", "user_id=" + user.getString("user_id") + "&caller_id=1");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), push.getJSONObject("data").getString("device_token"));
    }

    @Test
    public void guestIsDeniedPublishAndManageAdsUntilSignedOutAndLoggedIn() {
        host.start();
        host.step("click:Continue as Guest");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000));
        while (host.find("intro_btn_next").isShown()) host.step("click:intro_btn_next");
        host.step("click:intro_btn_skip");
        ZentezoMainActivity main = (ZentezoMainActivity) host.top();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Guest", ((TextView) header.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals(R.drawable.user_guest, shadowOf(((ImageView) header.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // Each restricted item raises an Access Denied alert and leaves Home in place. The alert
        // is dismissed each time so the next dialog() call reads a new one.
        for (String item : new String[]{"Publish Place", "Manage Posted Ads"}) {
            host.step("drawer:" + item);
            // Passing dialog() as the assertion message shows the actual title and message when
            // the check fails.
            assertTrue(dialog(), dialog().startsWith("Access Denied: "));
            assertTrue(shown() instanceof HomeFragment);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        host.step("drawer:Sign Out");
        // Signing out resets the stored user to id 0 with an empty name, finishes the main
        // activity and returns to the login screen.
        assertEquals(0, PrefUtils.getCurrentUser(main).getUser_id());
        assertEquals("", PrefUtils.getCurrentUser(main).getName());
        assertTrue(main.isDestroyed());
        assertTrue(host.settleUntil(() -> host.top() instanceof SplashScreenLogin, 20000));

        host.step("type:input_email=tess@example.com");
        host.step("type:input_password=secret1");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000));
        while (host.find("intro_btn_next").isShown()) host.step("click:intro_btn_next");
        host.step("click:intro_btn_skip");
        // After a real login the same items open their fragments. The static search button shows
        // for publishing but hides for ad management.
        host.step("drawer:Publish Place");
        assertTrue(shown() instanceof PublishFragment);
        assertEquals(View.VISIBLE, ZentezoMainActivity.fab_search.getVisibility());
        host.step("drawer:Manage Posted Ads");
        assertTrue(shown() instanceof ManagePostedAdsFragment);
        assertEquals(View.GONE, ZentezoMainActivity.fab_search.getVisibility());
    }

    @Test
    public void backGoesWhereOnBackPressedSaysAndYesLeavesTheApp() {
        ZentezoMainActivity main = login("tess@example.com", "secret1");
        host.step("drawer:Categories");
        assertTrue(shown() instanceof CategoryFragment);
        // Back from a drawer section returns to Home rather than leaving the app.
        host.step("back");
        assertTrue(shown() instanceof HomeFragment);

        host.step("click:btnCategories");
        host.step("click:Food & Drink");
        assertTrue(shown() instanceof SubCategoryFragment);
        host.step("click:Cafes");
        assertTrue(shown() instanceof PlaceByCategoryFragment);
        // Back from a place list returns to its subcategory list, whose main_cat_id argument still
        // holds the category chosen before. Back again reaches Home.
        host.step("back");
        SubCategoryFragment sub = (SubCategoryFragment) shown();
        assertEquals("Food & Drink", ((CategoryItem) sub.getArguments().getSerializable("main_cat_id")).getName());
        host.step("back");
        assertTrue(shown() instanceof HomeFragment);

        // a place list opened without its category goes back to the categories
        PlaceByCategoryFragment places = new PlaceByCategoryFragment();
        Bundle args = new Bundle();
        // Only subcat_id is passed, leaving out the main category argument that the subcategory
        // screen was given earlier.
        args.putSerializable("subcat_id", PrefUtils.SUBCATEGORYLIST.get(0));
        places.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, places).commit();
        host.settle();
        host.step("back");
        assertTrue(shown() instanceof CategoryFragment);
        // Back from the categories reaches Home. The classified and domestic help sections are
        // opened from there, and back from each category list returns to its section.
        host.step("back");
        host.step("click:btnClassified");
        host.step("click:Cars");
        assertTrue(shown() instanceof ClassifiedByCategoryFragment);
        host.step("back");
        assertTrue(shown() instanceof ClassifiedFragment);
        host.step("back");
        assertTrue(shown() instanceof HomeFragment);
        host.step("click:btnDomesticHelp");
        host.step("click:Nannies");
        assertTrue(shown() instanceof DomesticByCategoryFragment);
        host.step("back");
        assertTrue(shown() instanceof DomesticHelpFragment);

        host.step("drawer:News");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes the drawer, so the News fragment stays.
        drawer.openDrawer(android.view.Gravity.START, false);
        host.step("back");
        assertTrue(shown() instanceof NewsFragment);
        drawer.closeDrawer(android.view.Gravity.START, false); // the closing slide needs drawing, which the host does not do
        host.step("back");
        assertTrue(shown() instanceof HomeFragment);

        host.step("back");
        // Back on Home does not leave at once: it asks for confirmation, and the activity keeps
        // running until YES is pressed.
        assertNotNull(host.find("Are you sure want to exit from app?"));
        assertFalse(main.isFinishing());
        host.step("click:YES");
        assertTrue(main.isDestroyed());
    }

    @Test
    public void helpHomeSearchAndOfflineFromTheMainScreen() {
        login("tess@example.com", "secret1");
        host.step("menu:Help & Info");
        assertEquals("Help & Info: Find places by category, city or near you. Publish and manage your ads from the menu.", dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With an empty title and content, the dialog falls back to the title "Help & Info App"
        // and a no-content message.
        PrefUtils.HELPANDINFO = new HelpItem("{\"page_title\":\"\",\"page_content\":\"\"}");
        host.step("menu:Help & Info");
        assertEquals("Help & Info App: No Content Available", dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        host.step("drawer:Categories");
        // The search box is the action view of the toolbar's search item. setQuery without
        // submitting filters the list as the text changes.
        SearchView search = (SearchView) AppWalk.toolbar(host.top().getWindow().getDecorView()).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Filtering ignores case: "acc" keeps Accommodation and "REST" keeps Restaurants, while
        // the other names drop out.
        search.setQuery("acc", false);
        host.settle();
        assertNotNull(host.find("Accommodation"));
        assertNull(host.find("Food & Drink"));
        // An empty query restores the full list so Food & Drink can be clicked. The same search
        // box then filters its subcategories.
        search.setQuery("", false);
        host.settle();
        host.step("click:Food & Drink");
        search.setQuery("REST", false);
        host.settle();
        assertNotNull(host.find("Restaurants"));
        assertNull(host.find("Cafes"));

        host.step("menu:Home");
        assertTrue(shown() instanceof HomeFragment);

        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and sending the connectivity broadcast makes the app show
        // its offline message.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertNotNull(host.find("Sorry! Not connected to internet"));
    }

    /**
     * Launches the pager with a made-up list of ads numbered from 1, each with only an id and a
     * name, passed as the adslist extra.
     */
    AdsDisplayActivity pager(int ads) {
        ArrayList<PlaceItem> list = new ArrayList<>();
        for (int i = 1; i <= ads; i++)
            list.add(new PlaceItem("{\"place_id\":" + i + ",\"place_name\":\"Ad " + i + "\"}"));
        host.launch(new Intent(host.app(), AdsDisplayActivity.class).putExtra("adslist", list));
        host.settle();
        return (AdsDisplayActivity) host.top();
    }

    /**
     * Checks one state of the ads pager. It checks the page count and the current page, and that
     * next shows on every page but the last while skip shows only on the last. It also checks one
     * dot per page, the current one white and the others gray, and firstAd as the first name on
     * the shown page.
     */
    static void assertPage(AdsDisplayActivity a, int page, int pages, String firstAd) {
        ViewPager pager = ((com.zentezo.hbs.wcviewpager.WCViewPagerIndicator) a.findViewById(R.id.wcviewpager)).getViewPager();
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(page, pager.getCurrentItem());
        // With 3 pages, for example, only page 2 is the last, so next hides and skip shows there.
        boolean last = page == pages - 1;
        assertEquals(last ? View.GONE : View.VISIBLE, a.findViewById(R.id.intro_btn_next).getVisibility());
        assertEquals(last ? View.VISIBLE : View.GONE, a.findViewById(R.id.intro_btn_skip).getVisibility());
        LinearLayout dots = (LinearLayout) ((LinearLayout) a.findViewById(R.id.wcviewpager)).getChildAt(1);
        assertEquals(pages, dots.getChildCount());
        for (int i = 0; i < pages; i++)
            assertEquals(i == page ? Color.WHITE : Color.GRAY,
                    ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor());
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>". The tag finds the page without relying on the order of the pager's
        // children.
        View shown = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
        assertEquals(firstAd, ((TextView) shown.findViewById(R.id.txtAdsName)).getText().toString());
    }

    @Test
    public void adsPagerShowsFourAdsAPageWithNextThenSkip() throws Exception {
        // Four ads go on a page. 9 ads make 3 pages starting with Ad 1, Ad 5 and Ad 9; 8 ads make
        // exactly 2; and 1 ad makes a single page where skip shows at once.
        AdsDisplayActivity nine = pager(9);
        assertPage(nine, 0, 3, "Ad 1");
        host.step("click:intro_btn_next");
        assertPage(nine, 1, 3, "Ad 5");
        // The move back to page 0 is posted on the indicator and runs during settle. The dots and
        // buttons must follow it.
        nine.findViewById(R.id.wcviewpager).post(() ->
                ((com.zentezo.hbs.wcviewpager.WCViewPagerIndicator) nine.findViewById(R.id.wcviewpager)).getViewPager().setCurrentItem(0));
        host.settle();
        assertPage(nine, 0, 3, "Ad 1");
        host.step("click:intro_btn_next");
        host.step("click:intro_btn_next");
        assertPage(nine, 2, 3, "Ad 9");
        host.step("click:intro_btn_skip");
        assertTrue(nine.isDestroyed());

        AdsDisplayActivity eight = pager(8);
        assertPage(eight, 0, 2, "Ad 1");
        host.step("click:intro_btn_next");
        assertPage(eight, 1, 2, "Ad 5");
        host.step("click:intro_btn_skip");

        AdsDisplayActivity one = pager(1);
        assertPage(one, 0, 1, "Ad 1");
        host.step("click:intro_btn_skip");
        assertTrue(one.isDestroyed());
    }

    @Test
    public void adsAnswerOpensThePagerOnlyWithAds() throws Exception {
        ZentezoMainActivity main = login("tess@example.com", "secret1");
        // A false status, an empty data array and a null answer each leave the main screen on top.
        // Only an answer with at least one ad opens the pager, whose static adslist then holds
        // that ad.
        main.displayAdsData(new JSONObject("{\"status\":false,\"message\":\"no records found\",\"data\":[]}"));
        main.displayAdsData(new JSONObject("{\"status\":true,\"data\":[]}"));
        main.displayAdsData(null);
        host.settle();
        assertTrue(host.top() == main);
        main.displayAdsData(new JSONObject("{\"status\":true,\"data\":[{\"place_id\":1,\"place_name\":\"Solo\"}]}"));
        host.settle();
        assertTrue(host.top() instanceof AdsDisplayActivity);
        assertEquals("Solo", AdsDisplayActivity.adslist.get(0).getPlace_name());
    }
}
