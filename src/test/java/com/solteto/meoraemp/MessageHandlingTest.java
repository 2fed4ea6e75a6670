/*
 * Drives the messaging service directly with hand-built remote messages and checks which
 * notification it raises, if any, and where that notification leads. Every case goes through
 * receive, which clears the notification manager, delivers one message and reads back at most one
 * notification. opens then takes the intent held in the notification's content PendingIntent, so
 * the test can start the target screen with it. The last case checks that a new token is written
 * only when someone is signed in.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.solteto.meoraemp.Service.MessageHandling;
import com.solteto.meoraemp.activities.ChatActivity;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.JobChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.util.AppConstants;

public class MessageHandlingTest extends AppTest {
    private static final String RAVI = "ravi@meora.in";
    private MessageHandling service;
    private NotificationManager notifications;

    @Before
    public void startService() {
        // Built and created through Robolectric so that onCreate runs, but it is never started;
        // each test calls the service's callbacks itself.
        service = Robolectric.buildService(MessageHandling.class).create().get();
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Hands the service a message made of the given keys and values; answers the notification it raised, or null. */
    private Notification receive(String... pairs) {
        // Cleared first, so a notification left from an earlier delivery in the same test cannot
        // pass for this one's.
        notifications.cancelAll();
        deliver(pairs);
        List<Notification> raised = shadowOf(notifications).getAllNotifications();
        // If one message raises two notifications the test fails here, so a null or single result
        // is the whole outcome.
        assertTrue(raised.size() <= 1);
        return raised.isEmpty() ? null : raised.get(0);
    }

    private void deliver(String... pairs) {
        // Arguments are read two at a time as key, then value, so an odd count throws on the last
        // key; every value goes in as a string.
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2)
            bundle.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static Intent opens(Notification notification) {
        // Robolectric's PendingIntent shadow keeps the intent the PendingIntent was built from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String chatMessage(String id) {
        // The id is a timestamp followed by the sender's address; an id that ends in the signed-in
        // address raises nothing (see the second test).
        return "2024-05-01 10:15:00" + id;
    }

    @Test
    public void chatNotificationsOpenTheChats() {
        signIn();
        // Stores the message that the notification refers to in job J1's chat collection, so the
        // job chat opened below has one row to show.
        put(AppConstants.JOBS_COLLECTION + "/J1/" + AppConstants.JOB_CHATS_COLLECTION, chatMessage(RAVI),
                map("id", chatMessage(RAVI), "senderId", RAVI, "sender", "+91 9000000001  @Ravi", "text", "Keys with the guard", "time", "10:15"));

        Notification chat = receive("type", "7567", "id", chatMessage(RAVI), "title", "Ravi", "body", "Site visit done");
        assertEquals("Ravi", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Site visit done", chat.extras.getString(Notification.EXTRA_TEXT));
        ChatActivity general = start(ChatActivity.class, opens(chat));
        assertEquals("Welcome Asha Verma", texts(general.findViewById(R.id.anonimityTxt)).trim());

        // The same message id, now with job keys; receivers is a slash-separated list with "null"
        // in empty places, and the signed-in address sits in the third place.
        Notification job = receive("type", "7567", "id", chatMessage(RAVI), "title", "MEO-101", "body", "Keys with the guard",
                "jobId", "MEO-101", "firestoreId", "J1", "receivers", RAVI + "/null/" + EMAIL + "/null/null");
        JobChatActivity jobChat = start(JobChatActivity.class, opens(job));
        assertEquals("Job Id : MEO-101\nWelcome Asha Verma\n", texts((View) jobChat.findViewById(R.id.name).getParent()));
        assertEquals("+91 9000000001  @Ravi\nKeys with the guard\n10:15\n", ChatTest.rows(jobChat));

        // two job chats' messages at once: each keeps its notification, which opens its own chat
        notifications.cancelAll();
        for (String jobId : new String[]{"MEO-404", "MEO-405"})
            deliver("type", "7567", "id", chatMessage(RAVI), "title", jobId, "body", "Report ready", "jobId", jobId,
                    "firestoreId", "J" + jobId, "receivers", "null/" + EMAIL);
        List<Notification> raised = shadowOf(notifications).getAllNotifications();
        assertEquals(2, raised.size());
        // Each title is its job id, so matching it with the jobId extra shows that neither
        // notification's intent was replaced by the other's.
        for (Notification each : raised)
            assertEquals(each.extras.getString(Notification.EXTRA_TITLE), opens(each).getStringExtra("jobId"));
    }

    @Test
    public void chatMessagesNotifyOnlyOthersAndListedReceivers() {
        signIn();
        // The id ends in the signed-in address, so the message counts as the user's own.
        assertNull(receive("type", "7567", "id", chatMessage(EMAIL), "title", "Asha", "body", "Mine"));
        assertNull(receive("type", "7567", "id", chatMessage(RAVI), "title", "MEO-7", "body", "Not yours",
                "jobId", "MEO-7", "firestoreId", "J7", "receivers", RAVI + "/null/kiran@meora.in/null/null"));
        // A job chat message with no receivers key is dropped as well.
        assertNull(receive("type", "7567", "id", chatMessage(RAVI), "title", "MEO-7", "body", "No team", "jobId", "MEO-7", "firestoreId", "J7"));

        Intent job = opens(receive("type", "7567", "id", chatMessage(RAVI), "title", "MEO-7", "body", "Yours",
                "jobId", "MEO-7", "firestoreId", "J7", "receivers", "null/" + EMAIL));
        assertEquals(JobChatActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("J7", job.getStringExtra("firestoreId"));
        assertEquals("MEO-7", job.getStringExtra("jobId"));
        // The receivers string is passed on unchanged, under the key receiversString.
        assertEquals("null/" + EMAIL, job.getStringExtra("receiversString"));
        Intent general = opens(receive("type", "7567", "id", chatMessage(RAVI), "title", "Ravi", "body", "Hi"));
        assertEquals(ChatActivity.class.getName(), general.getComponent().getClassName());
        assertNull(general.getExtras());
    }

    @Test
    public void otherMessagesOpenTheDashboard() {
        // The gcm.n keys are how RemoteMessage carries a notification payload inside its bundle;
        // there is no type and nobody is signed in, yet a notification is still raised.
        Notification plain = receive("gcm.n.e", "1", "gcm.n.title", "Holiday", "gcm.n.body", "Office closed on Friday");
        assertEquals("Holiday", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Dashboard.class.getName(), opens(plain).getComponent().getClassName());
        // A data message needs a signed-in employee.
        assertNull(receive("type", "1", "jobId", "MEO-7"));

        signIn();
        Notification withData = receive("type", "1", "gcm.n.e", "1", "gcm.n.title", "New job", "gcm.n.body", "MEO-8 is yours");
        assertEquals("MEO-8 is yours", withData.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Dashboard.class.getName(), opens(withData).getComponent().getClassName());
        // A typed message with neither title nor body still opens the dashboard.
        assertEquals(Dashboard.class.getName(), opens(receive("type", "1")).getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsStoredOnTheSignedInEmployee() {
        signIn();
        // Signing out after signIn leaves the employee document in place while no user is current.
        FirebaseAuth.getInstance().signOut();
        service.onNewToken("token-before-login");
        idle();
        // The token that arrived while nobody was signed in is not written to the employee
        // document.
        assertNull(doc(AppConstants.EMPLOYEES_COLLECTION, EMAIL).get("token"));
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret"));
        service.onNewToken("token-1");
        idle();
        assertEquals("token-1", doc(AppConstants.EMPLOYEES_COLLECTION, EMAIL).get("token"));
    }
}
