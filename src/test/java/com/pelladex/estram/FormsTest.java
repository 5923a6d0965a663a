/*
 * Robolectric tests for the forms that post to the server, the camera-based photo notice, push
 * registration and push messages. Each test launches MainActivity through TestApp on a temporary
 * folder. The posted helper reads back the files kept under that folder's posted directory for a
 * name prefix, and the tests decode and search them. Toasts and alerts are read from Robolectric's
 * latest-shown records, so each check must come right after the action that produced it.
 */
package com.pelladex.estram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.sections.info.InfoFragment;
import com.pelladex.estram.sections.info.PhotoNoticeFragment;
import com.pelladex.estram.stubs.OperatorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/** The forms that post to the server stand-in, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The files the server stand-in kept from the app's posts whose names start with the prefix, sorted. */
    static File[] posted(File content, String prefix) {
        // listFiles returns null when the posted folder does not exist, and that null becomes an
        // empty array, so a test with nothing posted gets length 0. Sorting by path puts the files
        // in name order, and the photo upload test relies on that order for its indexes.
        File[] files = new File(content, "posted").listFiles((dir, name) -> name.startsWith(prefix));
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static String alertMessage() {
        // Reads the latest alert dialog Robolectric recorded, which can be one that has already
        // been dismissed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theSurveyPostsItsScoresOnceAndThenSaysItWasFilled() throws Exception {
        File content = folder.getRoot();
        StringBuilder more = new StringBuilder();
        // Twelve more questions, ids 20 to 31, make the list long enough to scroll the first row
        // out of view and have its view reused.
        for (int id = 20; id < 32; id++) {
            more.append(",{\"question_id\":\"" + id + "\",\"question_name\":\"q\",\"local_string\":\"Q" + id
                    + "\",\"image_sequence_name\":\"f\",\"image_count\":\"5\",\"sort_order\":\"2\"}");
        }
        TestApp.write(content, "survey/en.json", "{\"survey_id\":\"7\",\"survey_name\":\"S\",\"check_location\":\"0\","
                + "\"require_user_data\":\"0\",\"questions\":[{\"question_id\":\"8\",\"question_name\":\"q\",\"local_string\":\"Clean?\","
                + "\"image_sequence_name\":\"f\",\"image_count\":\"5\",\"sort_order\":\"1\"}" + more + "]}");
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_feedback);

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View row = list.getChildAt(0);
        assertTrue(TestApp.text(row).contains("Clean?"));
        ((SeekBar) row.findViewById(R.id.seek_bar)).setProgress(65);
        // The progress of 65 set just above must show face 3. It is later expected back as 60 and
        // posted as score 3.
        ImageView face = (ImageView) row.findViewById(R.id.face_image);
        assertEquals(R.drawable.feedbackface3, shadowOf(face.getDrawable()).getCreatedFromResId());
        // Scrolled down, the rows show the other questions unrated; scrolled back, the first shows its score.
        list.setSelection(12);
        TestApp.settle();
        // After the jump to selection 12, every visible row shows another question and must read
        // 0, so the first row's score does not carry into a reused view.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(0, ((SeekBar) list.getChildAt(i).findViewById(R.id.seek_bar)).getProgress());
        }
        list.setSelection(0);
        TestApp.settle();
        // Back at the top, the first row must show a stored 60, not the 65 that was set, so the
        // score is kept per question in its snapped form.
        assertEquals(60, ((SeekBar) list.getChildAt(0).findViewById(R.id.seek_bar)).getProgress());
        face = (ImageView) list.getChildAt(0).findViewById(R.id.face_image);
        assertEquals(R.drawable.feedbackface3, shadowOf(face.getDrawable()).getCreatedFromResId());
        // The right navbar button sends the survey.
        TestApp.click(activity, R.id.navbarRightButton);

        // The post is URL-encoded, so it is decoded before the JSON answer is searched for.
        String posted = URLDecoder.decode(read(posted(content, "feedback")[0]), "UTF-8");
        assertTrue(posted, posted.contains("submitresults=1"));
        assertTrue(posted, posted.contains("{\"question_id\":\"8\",\"score\":\"3\"}"));
        assertTrue(posted, posted.contains("\"survey_id\":\"7\""));
        assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
        // After sending, the app returns to the info list, and opening the survey again gives the
        // already-filled alert instead of the questions.
        assertTrue(TestApp.screen(activity, "TAB_INFO") instanceof InfoFragment);
        TestApp.click(activity, R.id.text_feedback);
        assertEquals(activity.getString(R.string.you_have_already_filled_out_the_survey), alertMessage());
    }

    @Test
    public void withoutConnectionTheSurveyHidesItsSendButton() throws Exception {
        MainActivity activity = TestApp.launch(folder.getRoot());
        TestApp.clickTab(activity, 4);
        // goOffline comes after the tab is open and before the survey opens, so only the survey's
        // own connection check sees it.
        TestApp.goOffline();
        TestApp.click(activity, R.id.text_feedback);
        assertFalse(activity.findViewById(R.id.navbarRightButton).isShown());
        assertEquals(activity.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    static View openMessageForm(MainActivity activity) throws Exception {
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_contact);
        // share_btn opens a dialog whose msg_btn opens the message form in a second dialog.
        TestApp.click(activity, R.id.share_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_btn).performClick();
        TestApp.settle();
        // The form lives in a dialog window, so its root view is taken from the send button rather
        // than from the activity.
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).getRootView();
    }

    @Test
    public void theContactMessageChecksTheEmailAndPostsTheForm() throws Exception {
        File content = folder.getRoot();
        MainActivity activity = TestApp.launch(content);
        View form = openMessageForm(activity);
        // Only the email is filled, and it is not an address, so sending must show the alert and
        // post nothing.
        type(form, R.id.email_edit, "not-an-address");
        form.findViewById(R.id.btn_send).performClick();
        TestApp.settle();
        assertEquals(activity.getString(R.string.please_check_your_email_address), alertMessage());
        assertEquals(0, posted(content, "sendmail").length);

        type(form, R.id.edit_name_surname, "Ada Lovelace");
        type(form, R.id.email_edit, "ada@example.org");
        type(form, R.id.phone_edit, "555 1234");
        type(form, R.id.subject_edit, "Lost bag");
        type(form, R.id.edit_msg, "A red bag on line 1");
        form.findViewById(R.id.btn_send).performClick();
        TestApp.settle();
        String posted = URLDecoder.decode(read(posted(content, "sendmail")[0]), "UTF-8");
        // After decoding, each field must appear as name=value with its spaces intact.
        for (String field : new String[] {"nameSurname=Ada Lovelace", "email=ada@example.org", "phone=555 1234", "subject=Lost bag",
                "message=A red bag on line 1"}) {
            assertTrue(posted, posted.contains(field));
        }
        assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactMessageThatTheServerRefusesShowsTheErrorMessage() throws Exception {
        // contactMailUrl is static and shared by every test in the run, so it is saved here and
        // put back in finally even when an assertion fails.
        String url = Constants.contactMailUrl;
        // A path the server does not serve, so the post fails and the error toast must show.
        Constants.contactMailUrl = "http://backend.example/ios/estram/nowhere.php";
        try {
            MainActivity activity = TestApp.launch(folder.getRoot());
            View form = openMessageForm(activity);
            type(form, R.id.email_edit, "ada@example.org");
            form.findViewById(R.id.btn_send).performClick();
            TestApp.settle();
            assertEquals(activity.getString(R.string.contactPostErrorMessage), ShadowToast.getTextOfLatestToast());
        } finally {
            Constants.contactMailUrl = url;
        }
    }

    @Test
    public void thePhotoNoticeTakesAPhotoAndUploadsItWithTheFields() throws Exception {
        File content = folder.getRoot();
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_photo_notice);
        // Opening the photo notice starts the camera at once, and the intent names the file the
        // picture is to be written to.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real PNG is written at that file before the result is reported, as a camera would do.
        ContentTest.image(photo.getParentFile(), photo.getName(), 0xFF336699);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.settle();

        View form = TestApp.screen(activity, "TAB_INFO").getView();
        assertTrue(TestApp.screen(activity, "TAB_INFO") instanceof PhotoNoticeFragment);
        assertTrue(TestApp.text(form).contains(photo.getPath()));
        assertTrue(((ImageView) form.findViewById(R.id.img_photo)).getDrawable() != null);
        TestApp.click(activity, R.id.btn_send);
        // An empty email gets a toast; a malformed one gets an alert dialog.
        assertEquals(activity.getString(R.string.please_enter_your_email), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_email, "wrong@");
        TestApp.click(activity, R.id.btn_send);
        assertEquals(activity.getString(R.string.please_check_your_email_address), alertMessage());

        type(form, R.id.edit_email, "ada@example.org");
        type(form, R.id.edit_name_surname, "Ada");
        type(form, R.id.edit_msg, "Broken seat");
        TestApp.click(activity, R.id.btn_send);
        assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(activity, "TAB_INFO") instanceof InfoFragment);
        // The upload arrives as separate files. In sorted name order they must hold the email, the
        // photo bytes, the message and the name.
        File[] arrived = posted(content, "photo");
        assertEquals("ada@example.org", read(arrived[0]));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(arrived[1].toPath()));
        assertEquals("Broken seat", read(arrived[2]));
        assertEquals("Ada", read(arrived[3]));
    }

    @Test
    public void theAppRegistersForPushOncePerVersion() throws Exception {
        File content = folder.getRoot();
        // A launch whose registration can't reach the server keeps nothing, so the next one registers.
        OperatorServer.stop();
        // Built directly rather than through TestApp.launch, so it runs while the server is still
        // stopped.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle();
        // This launch must reach the server again, since a token has to be posted.
        ActivityController<MainActivity> first = TestApp.launch(content, null);
        String token = read(posted(content, "token")[0]);
        assertTrue(token, token.startsWith("YOUR_GCM_SENDER_ID:"));
        // The same token must be stored under PROPERTY_REG_ID in the MainActivity preferences and
        // as registrationId in the notifications preferences, with pushRegistered set to true.
        assertEquals(token, first.get().getSharedPreferences("MainActivity", 0).getString(MainActivity.PROPERTY_REG_ID, null));
        assertEquals(token, first.get().getSharedPreferences("notifications", 0).getString("registrationId", null));
        assertTrue(first.get().getSharedPreferences("notifications", 0).getBoolean("pushRegistered", false));
        first.pause().stop().destroy();

        // A later launch finds the stored registration and posts no second token.
        TestApp.launch(content);
        assertEquals(1, posted(content, "token").length);
    }

    /** The messages of the dialogs on screen, progress dialogs left out. */
    static java.util.List<String> shownMessages() {
        java.util.List<String> messages = new java.util.ArrayList<String>();
        // Each alert that TestApp.shownAlerts lists contributes its message text, in that list's
        // order.
        for (AlertDialog shown : TestApp.shownAlerts()) {
            messages.add(shadowOf(shown).getMessage().toString());
        }
        return messages;
    }

    @Test
    public void aPushMessageShowsInADialogAtLaunchAndWhileRunning() throws Exception {
        ActivityController<MainActivity> plain = TestApp.launch(folder.getRoot(), null);
        // A launch without a msg extra shows no message dialog.
        assertEquals(Arrays.asList(), shownMessages());
        // A push message reaches the running activity through newIntent, with its text in the msg
        // extra.
        plain.newIntent(new Intent().putExtra("msg", "Line 2 is closed"));
        assertEquals(Arrays.asList("Line 2 is closed"), shownMessages());
        // The neutral button closes the dialog before the activity is torn down.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        plain.pause().stop().destroy();

        // A fresh launch whose starting intent carries msg must show the message at once.
        TestApp.launch(folder.getRoot(), new Intent(Intent.ACTION_MAIN).putExtra("msg", "Night trams tonight"));
        assertEquals(Arrays.asList("Night trams tonight"), shownMessages());
    }
}
