/*
 * Robolectric tests that drive the app through an AppWalk host to the user's published places,
 * check that list, and check that images picked for a place's slots are uploaded and shown on the
 * screen and stored on the server. loginAsTess, openPlace and pickInto build on each other: log in
 * and skip the ad screen, open a place row and wait for its slots, then press a slot's edit button
 * and answer the chooser with a JPEG. post and serverPlace call the service over HTTP directly, so
 * a test can compare what the screen holds with what the server stored. assertServedJpeg checks
 * the stored file itself.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {
    /**
     * Prefix of every uploaded file URL; slot contents are checked against it.
     */
    static final String UPLOADS = "http://www.api-host.example/uploads/";
    final AppWalk host = new AppWalk();

    @Before
    public void freshPicasso() throws Exception {
        // Picasso keeps a static singleton; clearing it by reflection makes each test build its
        // own instance instead of reusing one created under an earlier test's application.
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Writes query as the raw UTF-8 request body and parses the whole reply as one JSON object.
     * The "\\A" delimiter makes Scanner.next return the entire stream. An HTTP error status makes
     * getInputStream throw, which fails the calling test.
     */
    static JSONObject post(String service, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.api-host.example/service/" + service).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * After login the app shows the ad screen first, so the test waits up to 20 s for it and then
     * skips it before expecting the main activity on top.
     */
    static ZentezoMainActivity loginAsTess(AppWalk host) {
        host.start();
        host.step("type:input_email=tess@example.com");
        host.step("type:input_password=secret1");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 20000));
        host.step("click:intro_btn_skip");
        assertTrue(host.top() instanceof ZentezoMainActivity);
        return (ZentezoMainActivity) host.top();
    }

    /**
     * The place list loads asynchronously, so the test waits for the row text before tapping it.
     * It then waits for editADapter, which the tests treat as the slot images being loaded.
     */
    EditPlaceImageActivity openPlace(String row) {
        loginAsTess(host);
        host.step("drawer:Publish Place");
        assertTrue(host.settleUntil(() -> host.find(row) != null, 20000));
        host.step("tap:" + row);
        assertTrue(host.top() instanceof EditPlaceImageActivity);
        EditPlaceImageActivity edit = (EditPlaceImageActivity) host.top();
        assertTrue(host.settleUntil(() -> edit.editADapter != null, 20000));
        return edit;
    }

    /** Presses the edit button of a slot, takes "Take a Photo" or "Choose from Gallery", answers with a JPEG. */
    int pickInto(EditPlaceImageActivity edit, int slot, String choice) {
        RecyclerView list = edit.imageRecyclerView;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the slot is scrolled into view and settled first.
        list.scrollToPosition(slot);
        host.settle();
        ((EditPlaceImageActivity.EditImageViewHolder) list.findViewHolderForAdapterPosition(slot)).floatingEdit.performClick();
        host.settle();
        host.step("tap:" + choice);
        // Read before host.pick answers the pending request; the tests assert this code to check
        // which slot and which source the result is routed to.
        int requestCode = shadowOf(edit).peekNextStartedActivityForResult().requestCode;
        // Reset so the wait below can only be satisfied by the toast from this upload.
        ShadowToast.reset();
        host.pick("slot" + slot + ".jpg");
        assertTrue(host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !AppWalk.working(), 30000));
        // An extra settle lets the screen finish reloading after the toast, before callers read
        // arrayList.
        host.settle();
        return requestCode;
    }

    /**
     * Finds the place by id in the list of user 2, the account loginAsTess uses, and fails with an
     * AssertionError if the server does not return it.
     */
    static JSONObject serverPlace(int id) throws Exception {
        JSONArray mine = post("place_user_list.php", "user_id=2").getJSONArray("data");
        for (int i = 0; i < mine.length(); i++)
            if (mine.getJSONObject(i).getInt("place_id") == id) return mine.getJSONObject(i);
        throw new AssertionError("no place " + id);
    }

    /**
     * A JPEG stream begins with the bytes FF D8. Only these two bytes are read, so a file that
     * starts correctly but is truncated still passes.
     */
    static void assertServedJpeg(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void publishListsMyPlacesFabOpensNewPlaceAndAPlaceOpensItsImageSlots() {
        ZentezoMainActivity main = loginAsTess(host);
        // my places travel over https only
        NewsAndSplashTest.unreachable(() -> {
            host.step("drawer:Publish Place");
            assertTrue(host.settleUntil(() -> host.find("Bean There (ZT1001)") != null, 20000));
        }, "http:place_user_list.php");
        PublishFragment publish = (PublishFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        List<String> ids = new ArrayList<>();
        for (PlaceItem p : publish.places) ids.add(p.getUnique_id());
        // The expected order is the order the server returns for this account; the test depends on
        // it exactly.
        assertEquals(Arrays.asList("ZT1001", "ZT1004", "ZT1007", "ZT1008", "ZT1009"), ids);

        host.step("click:fab_search");
        assertTrue(host.top() instanceof PublishNewPlaceActivity);
        host.step("back");
        assertTrue(host.top() == main);

        host.step("tap:Bean There (ZT1001)");
        EditPlaceImageActivity edit = (EditPlaceImageActivity) host.top();
        assertEquals(1, ((PlaceItem) edit.getIntent().getSerializableExtra("placeItem")).getPlace_id());
        assertTrue(host.settleUntil(() -> edit.editADapter != null, 20000));
        // arrayList always has six entries: the banner at index 0 and the place images after it.
        // Slots with no image hold "".
        assertEquals(Arrays.asList(UPLOADS + "place_1.png", UPLOADS + "place_1_a.png", UPLOADS + "place_1_b.png", "", "", ""), edit.arrayList);
        assertEquals("Place Banner Image", ((TextView) host.find("txtPlaceImageText")).getText().toString());
        assertTrue(host.find("Place Image 1") != null);
    }

    @Test
    public void picksAreRoutedToTheirSlotUploadedAsJpegAndReloadedWithTheServerUrl() throws Exception {
        // In this test slot 0 maps to the server's place_icon and slot n maps to photo_url_n. The
        // request code encodes both the slot and the source.
        EditPlaceImageActivity edit = openPlace("Espresso Lane (ZT1004)");
        List<String> before = new ArrayList<>(edit.arrayList);

        // Gallery for slot 1 gives 1, and the uploaded file must be a new .jpg URL that the server
        // now stores as photo_url_1.
        assertEquals(1, pickInto(edit, 1, "Choose from Gallery"));
        assertEquals("Successfully updated image", ShadowToast.getTextOfLatestToast());
        String slot1 = edit.arrayList.get(1);
        assertTrue(slot1, slot1.startsWith(UPLOADS) && slot1.endsWith(".jpg") && !slot1.equals(before.get(1)));
        assertServedJpeg(slot1);
        assertEquals(slot1, serverPlace(4).getString("photo_url_1"));

        // Camera for slot 3 gives 2003. The assert after it checks that updating slot 3 leaves
        // slot 1 as it was.
        assertEquals(2003, pickInto(edit, 3, "Take a Photo"));
        String slot3 = edit.arrayList.get(3);
        assertTrue(slot3, slot3.startsWith(UPLOADS) && !slot3.equals(before.get(3)));
        assertEquals(slot1, edit.arrayList.get(1));
        assertEquals(slot3, serverPlace(4).getString("photo_url_3"));

        String icon = serverPlace(4).getString("place_icon");
        // Slot 0 gives 1000 from the gallery and 3000 from the camera. Each upload must replace
        // place_icon on the server.
        assertEquals(1000, pickInto(edit, 0, "Choose from Gallery"));
        String galleryIcon = serverPlace(4).getString("place_icon");
        assertTrue(galleryIcon, galleryIcon.startsWith(UPLOADS) && !galleryIcon.equals(icon));
        assertServedJpeg(galleryIcon);
        assertEquals(3000, pickInto(edit, 0, "Take a Photo"));
        assertNotEquals(galleryIcon, serverPlace(4).getString("place_icon"));
        // Replacing the icon twice must not disturb the image slots uploaded earlier.
        assertEquals(Arrays.asList(slot1, slot3), Arrays.asList(edit.arrayList.get(1), edit.arrayList.get(3)));
    }

    @Test
    public void anUploadTheServerRefusesSaysFailed() {
        host.start();
        // Place 999 does not exist on the server, so its upload is refused. Launching the edit
        // screen directly skips the login.
        PlaceItem gone = new PlaceItem("{\"place_id\":999,\"user_id\":2,\"place_icon\":\"\"}");
        host.launch(new Intent(host.app(), EditPlaceImageActivity.class).putExtra("placeItem", gone));
        EditPlaceImageActivity edit = (EditPlaceImageActivity) host.top();
        assertTrue(host.settleUntil(() -> edit.editADapter != null, 20000));
        pickInto(edit, 2, "Choose from Gallery");
        assertEquals("Failed to update image", ShadowToast.getTextOfLatestToast());
    }
}
