/*
 * Robolectric tests for the splash screen's load chain, the restored notification categories, the
 * news and message lists, and the screen the main activity opens from a notification intent.
 * freshState clears the static PrefUtils lists and Picasso's singleton, so values loaded by one
 * test cannot satisfy another test's waits. unreachable replaces the JVM-wide default
 * ProxySelector to make chosen service requests fail, and MyPlacesTest reuses it. remember stores
 * a user with remember-me set, so starting the app goes straight past login. dialog, rows and main
 * read the visible state that the assertions compare.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsAndSplashTest {
    final AppWalk host = new AppWalk();

    @Before
    public void freshState() throws Exception {
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        // These lists are static and outlive any activity; each test starts with them empty so its
        // size checks count only its own loads.
        for (List<?> l : Arrays.asList(PrefUtils.APP_IMAGES, PrefUtils.PACKAGE_LIST, PrefUtils.RADIO_LIST, PrefUtils.MAINCATEGORY,
                PrefUtils.SUBCATEGORYLIST, PrefUtils.PROVINCELIST, PrefUtils.NOTIFICATIONSELECT)) l.clear();
        PrefUtils.PROMO_ICON_IMAGE = "";
    }

    /** Runs body while requests to the named services (to every service if none is named; "http:" + name for plain
     *  http requests to it alone) cannot reach the server. */
    static void unreachable(Runnable body, String... names) {
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The service name is the last path segment, for example "/service/news.php" gives
                // "news.php". A null path gives "".
                String service = uri.getPath() == null ? "" : uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
                // A request is blocked when no names were given, when its service is named, or
                // when "scheme:service" is named. So "http:place_user_list.php" blocks only plain
                // http, and https still goes direct.
                if (names.length == 0 || Arrays.asList(names).contains(service) || Arrays.asList(names).contains(uri.getScheme() + ":" + service))
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            body.run();
        } finally {
            // Restored in finally so a failing body cannot leave later requests or later tests
            // blocked.
            ProxySelector.setDefault(old);
        }
    }

    void remember(int userId, String name) {
        // The JSON is built by concatenation, so name must not contain quotes or backslashes.
        PrefUtils.setCurrentUser(new UserProf("{\"user_id\":" + userId + ",\"name\":\"" + name + "\",\"login_type\":4}"), host.app());
        PrefUtils.setRememberMe(true, host.app());
    }

    static List<String> names(List<CategoryItem> items) {
        List<String> out = new ArrayList<>();
        for (CategoryItem c : items) out.add(c.getName());
        return out;
    }

    String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "title: message" only while the latest dialog is showing, and null otherwise, so
        // a dismissed dialog counts as none.
        return d != null && d.isShowing() ? shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage() : null;
    }

    static List<String> rows(Fragment f) {
        List<String> out = new ArrayList<>();
        ListAdapter a = ((ListView) f.getView().findViewById(R.id.listView)).getAdapter();
        // Each adapter item is a map with a "title" entry. A missing adapter yields an empty list
        // instead of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(((Map<?, ?>) a.getItem(i)).get("title").toString());
        return out;
    }

    static ZentezoMainActivity main(AppWalk host) {
        // Searches from the top of the stack down, so it returns the most recent main activity, or
        // null if there is none.
        for (int i = host.stack.size() - 1; i >= 0; i--)
            if (host.stack.get(i).get() instanceof ZentezoMainActivity) return (ZentezoMainActivity) host.stack.get(i).get();
        return null;
    }

    @Test
    public void splashLoadsSettingsImagesAndTheChainThenGoesToLogin() {
        host.launch(new Intent(host.app(), SplashScreenActivity.class));
        SplashScreenActivity splash = (SplashScreenActivity) host.top();
        // Eight subcategories stand for the chain having finished. The wait also requires the
        // login screen on top and both splash images drawn.
        assertTrue(host.settleUntil(() -> host.top() instanceof SplashScreenLogin && splash.imgAppIcon.getDrawable() != null
                && splash.imgLogo.getDrawable() != null && PrefUtils.SUBCATEGORYLIST.size() == 8, 20000));
        assertEquals(9, PrefUtils.APP_IMAGES.size());
        assertEquals("http://www.api-host.example/uploads/promo_icon.png", PrefUtils.PROMO_ICON_IMAGE);
        assertEquals(3, PrefUtils.PACKAGE_LIST.size());
        assertEquals(2, PrefUtils.RADIO_LIST.size());
        assertEquals(Arrays.asList("Food & Drink", "Accommodation", "Shopping", "Classified", "Domestic Help"), names(PrefUtils.MAINCATEGORY));
        assertEquals(2, PrefUtils.PROVINCELIST.size());
        // No user is remembered in this test, so no notification categories are restored.
        assertTrue(PrefUtils.NOTIFICATIONSELECT.isEmpty());
        assertTrue(PrefUtils.HELPANDINFO.getPage_content().contains("Find places"));
    }

    @Test
    public void notificationCategoriesAreTheRememberedUsersMatchedById() {
        // Each row is a user id, a name, and the notification categories expected for that user.
        // User 4 expects none.
        Object[][] users = {{2, "Tess Tester", Arrays.asList("Food & Drink", "Shopping")}, {4, "Rita Reader", new ArrayList<String>()}};
        for (Object[] u : users) {
            remember((Integer) u[0], (String) u[1]);
            PrefUtils.NOTIFICATIONSELECT.clear();
            // A stale entry is added first so the wait proves the list is replaced, not appended
            // to.
            PrefUtils.NOTIFICATIONSELECT.add(new CategoryItem("{\"maincat_id\":99,\"name\":\"stale\"}"));
            host.start();
            List<?> want = (List<?>) u[2];
            assertTrue(u[1] + " " + names(PrefUtils.NOTIFICATIONSELECT),
                    host.settleUntil(() -> names(PrefUtils.NOTIFICATIONSELECT).equals(want) && !PrefUtils.MAINCATEGORY.isEmpty(), 20000));
            assertTrue(main(host) != null);
        }
    }

    @Test
    public void loadChainRunsOnPastFailedStepsAndServerDownShowsTheError() {
        remember(2, "Tess Tester");
        // Prefilled because category_list.php is blocked below; the restored notification category
        // is matched against this entry.
        PrefUtils.MAINCATEGORY.add(new CategoryItem("{\"maincat_id\":3,\"name\":\"Shopping\"}"));
        unreachable(() -> {
            host.start();
            assertTrue(host.settleUntil(() -> PrefUtils.NOTIFICATIONSELECT.size() == 1, 20000));
        }, "package_list.php", "category_list.php");
        assertTrue(PrefUtils.PACKAGE_LIST.isEmpty());
        assertEquals(2, PrefUtils.RADIO_LIST.size());
        assertEquals("Shopping", PrefUtils.NOTIFICATIONSELECT.get(0).getName());
        assertTrue(main(host) != null);

        // Cleared so that its staying empty shows nothing loaded while every service is blocked.
        PrefUtils.RADIO_LIST.clear();
        unreachable(() -> {
            host.launch(new Intent(host.app(), SplashScreenActivity.class));
            assertTrue(host.settleUntil(() -> dialog() != null, 20000));
            host.settle();
        });
        assertEquals("Error: Server error. Please try again later.", dialog());
        assertTrue(host.top() instanceof SplashScreenActivity);
        assertTrue(PrefUtils.RADIO_LIST.isEmpty());

        // the provinces alone fail: the splash says so rather than wait
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        unreachable(() -> {
            host.launch(new Intent(host.app(), SplashScreenActivity.class));
            // Only provinces are blocked. The wait needs both the dialog and the 3 packages,
            // showing the other steps still load.
            assertTrue(host.settleUntil(() -> dialog() != null && PrefUtils.PACKAGE_LIST.size() == 3, 20000));
        }, "province_list.php");
        assertTrue(host.top() instanceof SplashScreenActivity);
    }

    @Test
    public void newsAndMessagesListTheirRowsAndEmptyOrBadAnswers() throws Exception {
        remember(2, "Tess Tester");
        host.start();
        ZentezoMainActivity main = main(host);
        // Starting with a remembered user shows the ad screen, which is finished here to reach the
        // main screen.
        host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000);
        host.top().finish();
        host.settle();

        host.step("drawer:News");
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        assertTrue(host.settleUntil(() -> !rows(news).isEmpty(), 20000));
        assertEquals(Arrays.asList("Promo week", "Welcome"), rows(news));

        host.step("drawer:Messages");
        Fragment messages = main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        assertTrue(host.settleUntil(() -> !rows(messages).isEmpty(), 20000));
        assertTrue(rows(messages).containsAll(Arrays.asList("Ad approved", "Renewal due")));
        assertTrue(!rows(messages).contains("New ad"));

        // A fresh account with a unique email from nanoTime has no messages on the server, so the
        // Messages screen must show its empty state.
        JSONObject fresh = MainScreenTest.post("registration.php", "name=Nia+News&email=news" + System.nanoTime() + "@example.com&password=pw123456")
                .getJSONObject("data");
        PrefUtils.setCurrentUser(new UserProf(fresh.toString()), main);
        host.step("drawer:Messages");
        Fragment none = main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        host.settle();
        assertTrue(rows(none).isEmpty());
        // An empty answer shows the "No Messages" view, not an error dialog.
        assertTrue(host.find("No Messages").isShown());
        assertNull(dialog());

        unreachable(() -> {
            // With news.php blocked the News screen must raise its error dialog.
            host.step("drawer:News");
            assertTrue(host.settleUntil(() -> dialog() != null, 20000));
        }, "news.php");
        assertEquals("Error: There are some server resoponse error", dialog());
    }

    @Test
    public void notificationIntentOpensTheScreenTheCodePicks() {
        remember(2, "Tess Tester");
        // Columns are the noti, isRequest and type extras, then the expected fragment and checked
        // drawer item. isRequest true opens requests; otherwise type true opens news and false
        // opens messages.
        Object[][] cases = {{true, true, false, RequestCustomerFragment.class, R.id.nav_request_customer},
                {true, false, true, NewsFragment.class, R.id.nav_news}, {true, false, false, MessageFragment.class, R.id.nav_message}};
        for (Object[] c : cases) {
            host.launch(new Intent(host.app(), ZentezoMainActivity.class).putExtra("noti", (Boolean) c[0])
                    .putExtra("isRequest", (Boolean) c[1]).putExtra("type", (Boolean) c[2]));
            ZentezoMainActivity main = (ZentezoMainActivity) host.top();
            host.settle();
            assertEquals(c[3], main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout).getClass());
            assertEquals((int) (Integer) c[4], ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        }
        PlaceItem place = new PlaceItem("{\"place_id\":1,\"place_name\":\"Bean There\"}");
        // A placeItem extra keeps the home fragment and also starts the detail screen, which
        // carries the place under "place".
        host.launch(new Intent(host.app(), ZentezoMainActivity.class).putExtra("placeItem", place));
        ZentezoMainActivity main = (ZentezoMainActivity) host.top();
        host.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout) instanceof HomeFragment);
        Activity detail = null;
        // The whole stack is scanned because the detail activity's position in it is not fixed.
        for (int i = 0; i < host.stack.size(); i++)
            if (host.stack.get(i).get() instanceof PlaceDetailActivity) detail = host.stack.get(i).get();
        assertEquals("Bean There", ((PlaceItem) detail.getIntent().getSerializableExtra("place")).getPlace_name());
    }
}
