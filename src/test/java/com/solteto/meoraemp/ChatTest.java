/*
 * Robolectric tests of the firm-wide chat and a job's chat, both reached from the Dashboard.
 * Messages are seeded into the chat collections before the screens open. After the screens act,
 * the messages are read back with sentBy() and compared with the rows the lists show through
 * rows(). The general-chat test follows text messages, an image picked from the gallery and
 * uploaded through ImageActivity with its failure paths, and the image's download into MediaStore.
 * The job-chat test follows the messages' receivers and the notification sound, whose players are
 * tracked through ShadowMediaPlayer.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solteto.meoraemp.activities.ChatActivity;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.ImageActivity;
import com.solteto.meoraemp.activities.JobChatActivity;
import com.solteto.meoraemp.activities.JobDetailsActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;


import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppConstants;

public class ChatTest extends AppTest {
    /**
     * RAVI is the other sender's id. In the job chat he is also the job's helperId, which puts him
     * among the receivers.
     */
    private static final String RAVI = "ravi@meora.in";

    /**
     * Every seeded message shows the time "10:15", so rows can be matched on fixed text. Callers
     * pass the same id as the document id.
     */
    private static Map<String, Object> message(String id, String senderId, String sender, String text) {
        return map("id", id, "senderId", senderId, "sender", sender, "text", text, "time", "10:15");
    }

    /** A signed-in employee's Dashboard, with the firm's admin document. */
    private Dashboard dashboard() {
        // Only admin_id is passed, and the admin document it names is stored next so the Dashboard
        // can load it.
        signIn("admin_id", "A1");
        put(AppConstants.ADMINS_COLLECTION, "A1", map("companyN", "Contoso Valuers"));
        return start(Dashboard.class);
    }

    /** The messages stored in the chat, sent by the given employee, the last one last. */
    private static List<Map<String, Object>> sentBy(String chat, String senderId) {
        // Only this sender's documents come back, so the other sender's seeded messages never
        // count toward the asserted sizes.
        List<Map<String, Object>> out = new ArrayList<>();
        for (DocumentSnapshot d : await(FirebaseFirestore.getInstance().collection(chat).whereEqualTo("senderId", senderId).get()))
            out.add(d.getData());
        return out;
    }

    /** The rows the chat list shows, in order. */
    static String rows(Activity activity) {
        return rows(activity.findViewById(R.id.messages));
    }

    private static String rows(RecyclerView list) {
        // Measuring and laying out the list at 1080 × 5000 px makes it tall enough to bind every
        // row. texts() then reads all the messages, not only those a default-sized screen would
        // hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return texts(list);
    }

    @Test
    public void generalChatSendsTextAndImagesAndDownloadsThem() throws Exception {
        // Ravi's picture without a caption, then one with
        String gate = Uri.fromFile(new File(app.getFilesDir(), "gate.jpg")).toString();
        // Both of RAVI's messages point at gate.jpg, which is never written. The first has empty
        // text, so its row shows only sender and time.
        put(AppConstants.CHATS, "2024-05-01 10:13:00" + RAVI, map("id", "2024-05-01 10:13:00" + RAVI, "senderId", RAVI, "sender", "+91 9000000001  @Ravi",
                "text", "", "url", gate, "time", "10:13"));
        put(AppConstants.CHATS, "2024-05-01 10:15:00" + RAVI, map("id", "2024-05-01 10:15:00" + RAVI, "senderId", RAVI, "sender", "+91 9000000001  @Ravi",
                "text", "Site visit done", "url", gate, "time", "10:15"));
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.message);
        ChatActivity chat = next(dashboard, ChatActivity.class);
        assertEquals("Welcome Asha Verma", texts(chat.findViewById(R.id.anonimityTxt)).trim());
        // The caption-less message gives only sender and time, and the second one adds its
        // caption.
        String ravi = "+91 9000000001  @Ravi\n10:13\n+91 9000000001  @Ravi\nSite visit done\n10:15\n";
        assertEquals(ravi, rows(chat));

        // two messages in a row are both kept, and as the list redraws, Ravi's rows keep their own captions
        type(chat, R.id.message, "ok");
        // Two sends back to back must leave two documents, so the second must not take the first
        // one's place.
        click(chat, R.id.sendmessage);
        type(chat, R.id.message, "Report sent to the bank");
        click(chat, R.id.sendmessage);
        assertEquals("Sent", toast());
        List<Map<String, Object>> mine = sentBy(AppConstants.CHATS, EMAIL);
        assertEquals(2, mine.size());
        // The message is found by its text, since its document id is made by the app.
        Map<String, Object> sent = await(FirebaseFirestore.getInstance().collection(AppConstants.CHATS)
                .whereEqualTo("text", "Report sent to the bank").get()).getDocuments().get(0).getData();
        // The sender label is the phone number, two spaces, then "@" and the first name, the same
        // form as RAVI's seeded label.
        assertEquals("+91 9876543210  @Asha", sent.get("sender"));
        String shown = rows(chat);
        // Both own messages are listed, the longer one followed by the time stored in its
        // document.
        assertTrue(shown, shown.startsWith(ravi) && shown.contains("\nok\n") && shown.contains("\nReport sent to the bank\n" + sent.get("time") + "\n"));

        // An image from the gallery goes to ImageActivity, which uploads it with its caption.
        File picked = new File(app.getFilesDir(), "site.jpg");
        // Four bytes are enough, because the stored copy's length is compared with them later.
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        // attach starts an ACTION_GET_CONTENT picker for a result. Answering it with the file's
        // Uri opens ImageActivity.
        click(chat, R.id.attach);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageActivity image = next(chat, ImageActivity.class);
        type(image, R.id.message, "Front elevation");
        // A refused upload, then a refused message, take the dialog down, say why and keep the caption
        FirebaseStorage.denied.add("Images");
        // With uploads to "Images" refused, the send fails at the upload: the progress dialog is
        // dismissed and the storage error is toasted.
        click(image, R.id.sendmessage);
        assertFalse(dialog().isShowing());
        assertTrue(toast(), toast().startsWith("User does not have permission"));
        FirebaseStorage.denied.clear();
        // Now the upload succeeds, but writing the message to the chat collection is refused, so
        // the toast carries Firestore's PERMISSION_DENIED.
        FirebaseFirestore.denied.add(AppConstants.CHATS);
        click(image, R.id.sendmessage);
        assertFalse(dialog().isShowing());
        assertTrue(toast(), toast().startsWith("PERMISSION_DENIED"));
        // The caption survives both failures, so it can be sent again without retyping.
        assertEquals("Front elevation", texts(image.findViewById(R.id.message)).trim());
        FirebaseFirestore.denied.clear();
        // With both refusals cleared, the same caption goes through: a toast, the dialog closed
        // and the activity finishing.
        click(image, R.id.sendmessage);
        assertEquals("Sent", toast());
        assertFalse(dialog().isShowing());
        assertTrue(image.isFinishing());
        mine = sentBy(AppConstants.CHATS, EMAIL);
        // The image message is this sender's third.
        assertEquals(3, mine.size());
        Map<String, Object> withImage = mine.get(mine.size() - 1);
        assertEquals("Front elevation", withImage.get("text"));
        assertEquals("+91 9876543210  @Asha", withImage.get("sender"));
        // The url is a file Uri here, so its path opens the stored copy, whose 4 bytes match the
        // picked file.
        File stored = new File(Uri.parse((String) withImage.get("url")).getPath());
        assertEquals(4, Files.readAllBytes(stored.toPath()).length);

        // The image row opens ImageActivity in view mode, which downloads the image.
        rows(chat);
        RecyclerView list = chat.findViewById(R.id.messages);
        // The last row is the image message. Its image view starts ImageActivity through the
        // application context, which is why the intent is read from the app.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.imageview).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(withImage.get("url"), view.getStringExtra("url"));
        // Started with that intent, ImageActivity is in view mode and hides its send controls.
        ImageActivity viewer = start(ImageActivity.class, view);
        assertEquals(View.GONE, viewer.findViewById(R.id.sendLayout).getVisibility());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Bytes written to this MediaStore image Uri are captured in jpeg, which must not be empty
        // afterwards.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
        click(viewer, R.id.download);
        // Saving finishes off the main thread, so the test waits for the toast.
        waitFor(() -> "Image Saved".equals(toast()));
        assertEquals("Image Saved", toast());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues saved = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals("Pictures/Chat", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(jpeg.size() > 0);

        // Ravi's first picture can't be fetched (gate.jpg isn't there), so it isn't reported saved
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        // Row 0 is RAVI's caption-less picture, whose file was never written.
        ImageActivity missing = start(ImageActivity.class, shadowOf(app).getNextStartedActivity());
        click(missing, R.id.download);
        // Waits for the progress dialog to close, then expects the failure toast instead of "Image
        // Saved".
        waitFor(() -> !dialog().isShowing());
        assertEquals("Image not saved: No image to save", toast());
    }

    @Test
    public void jobChatFromJobDetailsSendsToTheTeamAndSoundsForOthers() {
        // Every MediaPlayer created during the test is collected here, in creation order.
        final List<MediaPlayer> players = new ArrayList<>();
        // A default MediaInfo for every data source lets ShadowMediaPlayer accept whatever sound
        // the chat loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The job has status 0, names the signed-in employee in empId and has RAVI as helper, so
        // it appears among the Dashboard's jobs.
        put(AppConstants.JOBS_COLLECTION, "J1", map("jName", "Sharma House", "job_id", "MEO-101", "firestore_id", "J1", "empId", EMAIL, "status", 0L, "helperId", RAVI));
        // Job messages live in a subcollection under the job's document.
        String chats = AppConstants.JOBS_COLLECTION + "/J1/" + AppConstants.JOB_CHATS_COLLECTION;
        put(chats, "2024-05-01 09:00:00" + RAVI, message("2024-05-01 09:00:00" + RAVI, RAVI, "+91 9000000001  @Ravi", "Keys with the guard"));

        Dashboard dashboard = dashboard();
        RecyclerView jobs = dashboard.findViewById(R.id.jobsView);
        // Lays out the jobs list so its first child exists before its card is clicked.
        rows(jobs);
        jobs.getChildAt(0).findViewById(R.id.jobcard).performClick();
        JobDetailsActivity details = next(dashboard, JobDetailsActivity.class);
        assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.chat).isVisible());
        shadowOf(details).clickMenuItem(R.id.chat);
        JobChatActivity chat = next(details, JobChatActivity.class);
        // The header shows the job id above the welcome line.
        assertEquals("Job Id : MEO-101\nWelcome Asha Verma\n", texts((View) chat.findViewById(R.id.name).getParent()));
        assertEquals("+91 9000000001  @Ravi\nKeys with the guard\n10:15\n", rows(chat));
        // The most recently created player is the one the chat keeps for its sound.
        MediaPlayer player = players.get(players.size() - 1);

        type(chat, R.id.message, "Valuation uploaded");
        click(chat, R.id.sendmessage);
        type(chat, R.id.message, "Bill sent");
        click(chat, R.id.sendmessage);
        assertEquals("Sent", toast());
        assertEquals(2, sentBy(chats, EMAIL).size());
        Map<String, Object> sent = sentBy(chats, EMAIL).get(0);
        // receivers is five slash-joined slots filled from the job's people. RAVI fills the first
        // and the signed-in employee the third, and slots the job has nobody for read "null".
        assertEquals(RAVI + "/null/" + EMAIL + "/null/null", sent.get("receivers"));
        assertEquals("MEO-101", sent.get("jobId"));
        assertEquals("+91 9876543210  @Asha", sent.get("sender"));
        // Sending one's own messages makes no sound.
        assertFalse(player.isPlaying());

        // This message from RAVI has an id that sorts after the others. It arrives while the chat
        // is open and is listed last.
        put(chats, "2099-01-01 00:00:00" + RAVI, message("2099-01-01 00:00:00" + RAVI, RAVI, "+91 9000000001  @Ravi", "Thanks"));
        assertTrue(rows(chat).endsWith("Thanks\n10:15\n"));
        // An incoming message from someone else starts the sound.
        assertTrue(player.isPlaying());

        // Paused and resumed, the chat lets go of every sound player but the one it plays with
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        // onPause and onResume are run directly on the open activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        // Every earlier player has been released and is in the END state.
        for (MediaPlayer left : players.subList(0, players.size() - 1))
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        // Only the newest player stays PREPARED, ready to sound again.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(players.size() - 1)).getState());
    }
}
