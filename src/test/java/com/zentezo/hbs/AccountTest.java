/*
 * Robolectric tests that drive the login, registration and profile screens through the AppWalk
 * helper against a running server. They check the order of the field checks, the refusal of a
 * wrong password and of a taken email, guest entry, and that a camera or gallery picture is
 * uploaded and served back byte for byte. Emails built from System.nanoTime keep reruns from
 * colliding, and shared static state (the Picasso singleton and the last location) is reset around
 * each test.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Base of the served picture URLs; uploaded photos are expected to appear under it.
     */
    static final String UPLOADS = "http://www.api-host.example/uploads/";
    final AppWalk host = new AppWalk();

    @Before
    public void freshPicasso() throws Exception {
        // Clears Picasso's private static singleton by reflection, so each test builds a new
        // instance instead of reusing one made with an earlier test's context.
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    @After
    public void noLocation() {
        // Runs before and after each test, so a location set in one test cannot reach another; the
        // taken-email test expects empty location fields.
        PrefUtils.mLastLocation = null;
    }

    static void set(AppWalk host, String id, String text) {
        ((TextView) host.find(id)).setText(text);
    }

    /** Clicks the form's button, runs the clock until the snackbar of the first failing check shows, then until it is gone. */
    static void refused(AppWalk host, String message) {
        // Polls in 100 ms steps of the main looper clock, allowing up to 10 s for the message to
        // appear and 4 s for it to vanish; waiting for it to vanish keeps the next check from
        // seeing the old snackbar.
        host.find("btnUserRegister").performClick();
        for (int i = 0; i < 100 && host.find(message) == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(message, host.find(message) != null);
        for (int i = 0; i < 40 && host.find(message) != null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fills every text field with valid values, using the given name and email, and leaves gender
     * and birth year as they are.
     */
    static void fill(AppWalk host, String name, String email) {
        set(host, "input_name", name);
        set(host, "input_email", email);
        set(host, "input_password", "pw12345");
        set(host, "input_confirm_password", "pw12345");
        set(host, "input_town", "Riverton");
        set(host, "input_telephone", "0779990001");
    }

    /** Registers a new user from the login screen and returns the main screen (ads pager skipped). */
    static ZentezoMainActivity register(AppWalk host, String name) {
        host.start();
        host.step("click:New User Registration");
        // An email built from nanoTime keeps the server from refusing a reused address.
        fill(host, name, "u" + System.nanoTime() + "@example.com");
        host.step("click:radioFemale");
        host.step("click:btnUserRegister");
        // Registration should land on the ads pager within 30 s; skipping it leaves the main
        // screen on top.
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 30000));
        host.step("click:intro_btn_skip");
        return (ZentezoMainActivity) host.top();
    }

    /** Answers the top screen's last request for a picture or document with this result. */
    static void answer(AppWalk host, int resultCode, Intent data) {
        // Takes the intent the top screen last started for a result and replies to that same
        // intent, so the screen matches the reply to its request.
        Intent asked = shadowOf(host.top()).getNextStartedActivityForResult().intent;
        shadowOf(host.top()).receiveResult(asked, resultCode, data);
        host.settle();
    }

    /**
     * Reads the whole body at the URL, so an uploaded picture can be compared with the local file.
     */
    static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndGuestEntersAsGuest() {
        host.start();
        host.step("type:input_email=tess@example.com");
        host.step("type:input_password=secret2");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.find("Invalid email or password") != null, 20000));
        // The "Login" lookup now resolves inside the latest dialog's window, so the refusal is
        // shown as a dialog while the login screen stays underneath.
        assertTrue(host.find("Login").getRootView() == ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(host.top() instanceof SplashScreenLogin);
        host.step("click:OK");

        host.step("click:Continue as Guest");
        ZentezoMainActivity main = StartTest.main(host);
        UserProf guest = PrefUtils.getCurrentUser(main);
        // Guest entry stores login type 3, unlike the 4 a registered user gets in the camera test,
        // and the header shows Guest.
        assertEquals(3, guest.getLogin_type());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Guest", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void registerChecksFieldsInOrderRefusesATakenEmailAndGoesBack() {
        host.start();
        host.step("click:New User Registration");
        // Each refused call checks the message and waits it out before the next field is filled,
        // so the sequence proves the checks run in this order and stop at the first failure.
        refused(host, "Enter Name");
        set(host, "input_name", "Tess Twin");
        refused(host, "Enter Email Address");
        set(host, "input_email", "tess@");
        refused(host, "Enter Valid Email Address");
        set(host, "input_email", " tess@example.com ");
        refused(host, "Enter Password");
        set(host, "input_password", "pw12345");
        refused(host, "Enter confirm Password");
        set(host, "input_confirm_password", "pw12346");
        refused(host, "Confirm password not match");
        set(host, "input_confirm_password", "pw12345");
        refused(host, "Enter Town");
        set(host, "input_town", "Riverton");
        refused(host, "Enter Telephone");
        set(host, "input_telephone", "0779990001");

        host.step("click:btnUserRegister");
        // The server refuses because this address is already registered, and the registration
        // screen stays open.
        assertTrue(host.settleUntil(() -> host.find("User Exist") != null, 20000));
        assertTrue(host.top() instanceof UserRegisterActivity);
        // The attempted user is stored locally even though it was refused, with empty location
        // strings since no last location is set.
        UserProf asked = PrefUtils.getCurrentUser(host.top());
        assertEquals("tess@example.com", asked.getEmail());
        assertEquals("", asked.getUser_gps_location());
        assertEquals("", asked.getRegister_gps_location());
        host.step("click:OK");

        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar; the test then expects the login screen as the
        // only one on the stack.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        host.settle();
        assertTrue(host.top() instanceof SplashScreenLogin);
        assertEquals(1, host.stack.size());
    }

    @Test
    public void registersWithACameraPictureAndTheLastLocation() throws Exception {
        host.start();
        host.step("click:New User Registration");
        View logo = host.find("imgProfileLogo");
        // The placeholder drawable is kept so the wait below can tell when the captured picture
        // replaces it.
        Object placeholder = ((android.widget.ImageView) logo).getDrawable();
        host.step("click:imgProfileLogo");
        host.step("tap:Take a Photo");
        File shot = host.pick("unused");
        assertTrue(host.settleUntil(() -> ((android.widget.ImageView) logo).getDrawable() != placeholder, 20000));
        // Besides the shot itself, some other non-empty file must exist in the same folder.
        assertTrue(shot.getParentFile().listFiles(f -> !f.equals(shot) && f.length() > 0).length > 0);
        // a second capture, cancelled, keeps the first picture
        host.step("click:imgProfileLogo");
        host.step("tap:Take a Photo");
        // Cancelling the second capture must leave the first picture in place, which the photo URL
        // check confirms.
        answer(host, Activity.RESULT_CANCELED, null);

        String email = "cam" + System.nanoTime() + "@example.com";
        fill(host, "Cam Era", email);
        host.step("click:radioMale");
        Spinner year = (Spinner) host.find("spinnerDate");
        // The year list starts at the current year and counts down, so index current year minus
        // 1990 selects 1990, the stored birth year.
        year.setSelection(Calendar.getInstance().get(Calendar.YEAR) - 1990);
        Location here = new Location("gps");
        here.setLatitude(6.9);
        here.setLongitude(79.8);
        // Registration reads this static last location; noLocation clears it after the test.
        PrefUtils.mLastLocation = here;
        host.step("click:btnUserRegister");
        assertTrue(host.settleUntil(() -> StartTest.main(host) != null, 30000));

        UserProf user = PrefUtils.getCurrentUser(StartTest.main(host));
        assertTrue(user.getUser_id() > 4);
        assertEquals(email, user.getEmail());
        assertEquals("Cam Era", user.getName());
        assertEquals("M", user.getSex());
        assertEquals("1990", user.getDob());
        assertEquals(4, user.getLogin_type());
        // The same location is stored twice: as a JSON object with lat and lng, and as the plain
        // text "6.9,79.8".
        JSONObject gps = new JSONObject(user.getUser_gps_location());
        assertEquals(6.9, gps.getDouble("lat"), 1e-9);
        assertEquals(79.8, gps.getDouble("lng"), 1e-9);
        assertEquals("6.9,79.8", user.getRegister_gps_location());
        // The uploaded photo keeps the shot's file name, and its served bytes equal the local
        // file's.
        assertTrue(user.getPhoto_url(), user.getPhoto_url().startsWith(UPLOADS) && user.getPhoto_url().endsWith(shot.getName()));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), served(user.getPhoto_url()));
    }

    @Test
    public void profileShowsTheStoredUserChecksFieldsInOrderAndSavesChangesWithAPicture() throws Exception {
        ZentezoMainActivity main = register(host, "Pro File");
        UserProf before = PrefUtils.getCurrentUser(main);
        // Opening the profile from the drawer fills the form from the stored user, including the
        // female choice made at registration.
        host.step("drawer:Update Profile");
        assertEquals("Pro File", ((TextView) host.find("input_name")).getText().toString());
        assertEquals(before.getEmail(), ((TextView) host.find("input_email")).getText().toString());
        assertEquals("Riverton", ((TextView) host.find("input_town")).getText().toString());
        assertEquals("0779990001", ((TextView) host.find("input_telephone")).getText().toString());
        assertEquals(before.getDob(), ((Spinner) host.find("spinnerDate")).getSelectedItem());
        assertEquals(R.id.radioFemale, ((RadioGroup) host.find("genderGroup")).getCheckedRadioButtonId());

        set(host, "input_name", " ");
        // A name made only of a space counts as empty.
        refused(host, "Enter Name");
        set(host, "input_name", "Pro Changed");
        set(host, "input_email", "");
        refused(host, "Enter Email Address");
        set(host, "input_email", "pro.example.com");
        refused(host, "Enter Valid Email Address");
        String email = "pro" + System.nanoTime() + "@example.com";
        set(host, "input_email", email);
        set(host, "input_town", "");
        // No password check sits between email and town on this form, unlike registration.
        refused(host, "Enter Town");
        set(host, "input_town", "Baytown");
        set(host, "input_telephone", "");
        refused(host, "Enter Telephone");
        set(host, "input_telephone", "0770000009");
        host.step("click:radioMale");
        ((Spinner) host.find("spinnerDate")).setSelection(Calendar.getInstance().get(Calendar.YEAR) - 1985);

        // The fragment is fetched so its picked-image path can be read directly.
        UpdateProfileFragment profile = (UpdateProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        host.step("click:imgProfileLogo");
        host.step("tap:Choose from Gallery");
        host.pick("face.jpg");
        // A gallery pick is copied into the app's own folder; the wait ends once the fragment's
        // path points there.
        assertTrue(host.settleUntil(() -> profile.profileImagePath.contains("/Zentezo/image_"), 20000));
        File copy = new File(profile.profileImagePath);
        assertTrue(copy.length() > 0);
        // a capture, cancelled, keeps the gallery picture
        host.step("click:imgProfileLogo");
        host.step("tap:Take a Photo");
        answer(host, Activity.RESULT_CANCELED, null);

        host.find("btnUserRegister").performClick();
        // Submitting runs UpdateProfileWithPicture, and this waits for its success snackbar.
        assertTrue(host.settleUntil(() -> host.find("Profile Updated Successfully") != null, 30000));
        UserProf after = PrefUtils.getCurrentUser(main);
        // The update keeps the user id and replaces every edited field.
        assertEquals(before.getUser_id(), after.getUser_id());
        assertEquals("Pro Changed", after.getName());
        assertEquals(email, after.getEmail());
        assertEquals("Baytown", after.getHome_town());
        assertEquals("0770000009", after.getTelephone());
        assertEquals("M", after.getSex());
        assertEquals("1985", after.getDob());
        // The served picture is the gallery copy, not the cancelled capture.
        assertTrue(after.getPhoto_url(), after.getPhoto_url().startsWith(UPLOADS) && after.getPhoto_url().endsWith(copy.getName()));
        assertArrayEquals(Files.readAllBytes(copy.toPath()), served(after.getPhoto_url()));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The navigation header name changes without reopening the screen.
        assertEquals("Pro Changed", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtUserName)).getText().toString());

        // the device turns while a picked picture is read: the old screen's result is dropped
        host.step("click:imgProfileLogo");
        host.step("tap:Choose from Gallery");
        host.pick("turn.jpg");
        // The top stack entry is recreated as a turn would do, and the new activity is kept for
        // the final check.
        Activity turned = host.stack.get(host.stack.size() - 1).recreate().get();
        // The condition never holds, so this just runs the clock the full 3 s, long enough for the
        // old screen's read to finish.
        host.settleUntil(() -> false, 3000);
        host.step("click:intro_btn_skip");
        // The recreated screen must still be on top, so the old read opened or replaced nothing.
        assertTrue(host.top() == turned);
    }
}
