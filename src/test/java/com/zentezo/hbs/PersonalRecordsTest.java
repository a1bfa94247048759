/*
 * Robolectric tests for the personal records screen, covering submit and edit, document uploads
 * into numbered slots, and the state restored after the activity is recreated. The form is built
 * as rows in linCategoryForms, each with a label TextView at child 0 and an input (text field or
 * Spinner) at child 1. cell, spinner and chosen read that layout. open navigates to the screen and
 * waits until the rows exist and background work has stopped. refused, toast and viewedIntent
 * perform one click and check its dialog, toast or started ACTION_VIEW intent.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PersonalRecordsTest {
    final AppWalk host = new AppWalk();

    @Before
    public void freshPicasso() throws Exception {
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    PersonalRecorsFragment open(ZentezoMainActivity main) {
        host.step("drawer:Personal Records");
        PersonalRecorsFragment rec = (PersonalRecorsFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
        // The form used by these accounts has four fields, so four rows mean the form is built.
        // The idle check also covers the record load that follows.
        assertTrue(host.settleUntil(() -> rec.linCategoryForms.getChildCount() == 4 && !AppWalk.working(), 30000));
        return rec;
    }

    static TextView cell(PersonalRecorsFragment rec, int row, int i) {
        return (TextView) ((ViewGroup) rec.linCategoryForms.getChildAt(row)).getChildAt(i);
    }

    static Spinner spinner(PersonalRecorsFragment rec, int row) {
        return (Spinner) ((ViewGroup) rec.linCategoryForms.getChildAt(row)).getChildAt(1);
    }

    static String chosen(PersonalRecorsFragment rec, int row) {
        return (String) spinner(rec, row).getSelectedItem();
    }

    /**
     * Expects a dialog whose title text is found on screen and closes it with OK, so the next step
     * starts with no dialog open.
     */
    void refused(String view, String title) {
        host.step("click:" + view);
        assertTrue(title, host.find(title) != null);
        host.step("click:OK");
    }

    void toast(String action, String text) {
        ShadowToast.reset();
        host.step(action);
        // The toast is reset first so only a toast raised by this action can match.
        assertTrue(host.settleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()) && !AppWalk.working(), 30000));
    }

    Uri viewed(String view) {
        return viewedIntent(view).getData();
    }

    Intent viewedIntent(String view) {
        host.find(view).performClick();
        // getNextStartedActivity removes the intent it returns, so each call checks a new start.
        Intent shown = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        return shown;
    }

    @Test
    public void newUserSubmitsARecordUploadsADocumentOnceAndEditsIt() throws Exception {
        ZentezoMainActivity main = AccountTest.register(host, "Rec Ord");
        PersonalRecorsFragment rec = open(main);
        assertEquals("Submit", rec.btnAddEditPersonalRecord.getText().toString());
        assertEquals("Passport", rec.txtImage1.getText().toString());
        assertEquals("Other", rec.txtImage10.getText().toString());
        assertEquals("Full Name *", cell(rec, 0, 0).getText().toString());
        assertEquals("Blood Group", cell(rec, 1, 0).getText().toString());
        assertEquals("Marital Status *", cell(rec, 2, 0).getText().toString());
        // With no record saved yet, both uploading and viewing a document are refused.
        refused("imgUploadImage1", "No Record");
        refused("imgPersonalView1", "No Record");

        // The surrounding spaces are trimmed on submit, as the stored value shows.
        cell(rec, 0, 1).setText("  Rec Ord  ");
        // Index 2 of the blood group spinner is "B+" and index 1 of the marital status spinner is
        // "Married".
        spinner(rec, 1).setSelection(2);
        spinner(rec, 2).setSelection(1);
        toast("click:Submit", "Recored Added Successfully");
        assertTrue(host.settleUntil(() -> rec.btnAddEditPersonalRecord.getText().toString().equals("Edit"), 30000));
        // The stored value joins "id:value" pairs with ø. Field 4, left empty, still appears as
        // "4:".
        assertEquals("1:Rec Ordø2:B+ø3:Marriedø4:", rec.personalRecordModel.getValue());
        assertEquals("Rec Ord", cell(rec, 0, 1).getText().toString());
        assertEquals("B+", chosen(rec, 1));
        assertEquals("Married", chosen(rec, 2));
        assertEquals("", cell(rec, 3, 1).getText().toString());

        // a document no path can be read for changes nothing; one that fails to upload says so and can be tried again
        host.step("click:imgUploadImage3");
        // A content URI with no readable file path leaves the slot unchanged.
        AccountTest.answer(host, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/doc/7")));
        assertEquals("", rec.personalRecordModel.getImage_3());
        host.step("click:imgUploadImage3");
        // A file that does not exist fails to upload, shows the server error dialog, and leaves
        // the slot free for another try.
        AccountTest.answer(host, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(host.app().getCacheDir(), "gone.pdf"))));
        assertTrue(host.settleUntil(() -> host.find("Server error. Please try again later.") != null && !AppWalk.working(), 30000));
        host.step("click:OK");
        host.step("click:imgUploadImage3");
        ShadowToast.reset();
        // pick returns the local file it answered with, used below to compare the viewer URI and
        // the served bytes.
        File doc = host.pick("visa.jpg");
        assertTrue(host.settleUntil(() -> "Document Updated Successfully".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertEquals("visa.jpg", rec.txtFilePath3.getText().toString());
        // A slot that already holds a document refuses a second upload.
        refused("imgUploadImage3", "Already Uploaded");
        // the viewer gets the local file through the app's provider, with read access
        Intent shown = viewedIntent("imgPersonalView3");
        assertEquals(FileProvider.getUriForFile(host.app(), "com.zentezo.hbs.files", doc), shown.getData());
        assertEquals("content", shown.getData().getScheme());
        assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        cell(rec, 0, 1).setText("");
        // Clearing the name and padding P99 checks that edits store an empty value and a trimmed
        // one.
        cell(rec, 3, 1).setText(" P99 ");
        toast("click:Edit", "Recored Updated Successfully");

        // the device turns while the screen loads: the answers for the old screen are dropped
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_personal_record, 0);
        // The screen is requested and the main looper run once, so its loads are in flight when
        // the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        main = (ZentezoMainActivity) host.stack.get(host.stack.size() - 1).recreate().get();
        // Waits a fixed 3 s, since the condition is never true, so answers meant for the old
        // screen can arrive and be dropped.
        host.settleUntil(() -> false, 3000);
        host.step("click:intro_btn_skip");
        assertTrue(host.top() == main);

        PersonalRecorsFragment again = open(main);
        assertEquals("Edit", again.btnAddEditPersonalRecord.getText().toString());
        // The reopened form shows what the edit stored: an empty name and the trimmed P99.
        assertEquals("1:ø2:B+ø3:Marriedø4:P99", again.personalRecordModel.getValue());
        assertEquals("P99", cell(again, 3, 1).getText().toString());
        String url = again.personalRecordModel.getImage_3();
        assertTrue(url, url.startsWith(AccountTest.UPLOADS) && url.endsWith("visa.jpg"));
        assertEquals(url.substring(url.lastIndexOf('/') + 1), again.txtFilePath3.getText().toString());
        // The server's copy must match the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), AccountTest.served(url));
        // After a reload the viewer opens the server URL instead of the local file.
        assertEquals(Uri.parse(url), viewed("imgPersonalView3"));
    }

    @Test
    public void aBlockedRecordIsRestoredButNotEditedAndSlotLabelsNeedTenEntries() {
        host.start();
        host.step("type:input_email=sam@example.com");
        host.step("type:input_password=sam12345");
        host.step("click:Login");
        assertTrue(host.settleUntil(() -> host.top() instanceof AdsDisplayActivity, 30000));
        host.step("click:intro_btn_skip");
        ZentezoMainActivity main = (ZentezoMainActivity) host.top();
        // A Doc Upload image with 9 names is not used for the labels, which fall back to "Document
        // n". The 11-name version below is used: its first ten names are kept as given, including
        // the leading space in " B".
        ImageItem nine = new ImageItem("{\"name\":\"Doc Upload\",\"valueStr\":\"A,B,C,D,E,F,G,H,I\"}");
        ImageItem eleven = new ImageItem("{\"name\":\"Doc Upload\",\"valueStr\":\"A, B,C,D,E,F,G,H,I,J,K\"}");
        // Inserted at the front of the static list so it is found first, and removed in finally so
        // other tests see the list unchanged.
        PrefUtils.APP_IMAGES.add(0, nine);
        try {
            PersonalRecorsFragment rec = open(main);
            assertEquals("Document 1", rec.txtImage1.getText().toString());
            assertEquals("Document 9", rec.txtImage9.getText().toString());
            assertEquals("Sam Seller", cell(rec, 0, 1).getText().toString());
            assertEquals("B+", chosen(rec, 1));
            assertEquals("Married", chosen(rec, 2));
            assertEquals("", cell(rec, 3, 1).getText().toString());
            // a dropdown shows its own saved value, not another field's with the same option
            rec.inputFormFieldArrayList.add(new InputFormField("{\"id\":5,\"name\":\"Donor Group\",\"value\":[\"A+\",\"B+\"]}"));
            rec.addFormFields();
            assertEquals("B+", chosen(rec, 1));
            assertEquals("A+", chosen(rec, 4));
            // This account's record is blocked, so Edit is refused even though the record was
            // restored.
            refused("Edit", "Blocked");

            PrefUtils.APP_IMAGES.set(0, eleven);
            rec = open(main);
            assertEquals("A", rec.txtImage1.getText().toString());
            assertEquals(" B", rec.txtImage2.getText().toString());
            assertEquals("J", rec.txtImage10.getText().toString());
        } finally {
            PrefUtils.APP_IMAGES.remove(nine);
            PrefUtils.APP_IMAGES.remove(eleven);
        }
    }
}
