/*
 * Tests what job details leads to: marking site visits on the map with their expenses, adding and
 * sharing land-rate references, and showing or reassigning the job's team. Job J1 and its
 * subcollections are seeded in Firestore before sign-in, and each screen is reached by clicking
 * through the job screen and taking the activity it started. Site visits store their text as
 * location text, then "~", then a picture name or a typed description. The later tests check how
 * list rows are reused, and which team roles can be changed in each job state.
 */
package com.solteto.meoraemp;

import static com.solteto.meoraemp.JobDetailsTest.docs;
import static com.solteto.meoraemp.JobDetailsTest.field;
import static com.solteto.meoraemp.JobDetailsTest.openJob;
import static com.solteto.meoraemp.JobDetailsTest.seedJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.activities.AddLandRateRefrenceActivity;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.activities.MapsActivity;
import com.solteto.meoraemp.activities.ShowImageActivity;
import com.solteto.meoraemp.activities.TeamActivity;
import com.solteto.meoraemp.beans.JobBean;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/** From job details: site visits on the map, land-rate references, the team. */
public class SiteVisitTest extends AppTest {
    /**
     * The location text the map screen shows for the device location the tests run with; no
     * address is found for it.
     */
    static final String HERE = "Location: 28.6139 , 77.209\n\nAddress : null";

    /** A finger's tap on the recycler's item at the position. */
    static void tap(RecyclerView recycler, int position) {
        View item = recycler.getChildAt(position);
        // The centre of the item view, in the recycler's coordinates.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up pair, 50 ms apart, so that touch handling on the recycler sees a tap;
        // performClick would skip that path.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void seedVisit(String id, long minutesAgo, Object... extra) {
        // A visit whose text ends in "~MEO-101.jpg", meaning the visit has a picture; attDate is
        // minutesAgo before now, so 9 gives 540000 ms earlier.
        Map<String, Object> visit = map("firestoreId", id, "jobId", "MEO-101", "jobFirestoreId", "J1",
                "attDate", new Date(System.currentTimeMillis() - minutesAgo * 60000),
                "locationText", "Location: 28.6 , 77.2\n\nAddress : Mall Road~MEO-101.jpg");
        // Extra fields replace the defaults, including attDate when it is given as null.
        visit.putAll(map(extra));
        // Written directly under job J1's SiteVisits subcollection, with the id as the document
        // name.
        put("Jobs/J1/SiteVisits", id, visit);
    }

    @Test
    public void recordsAVisitOnTheMapAndItsExpenses() {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.addSiteVisit);
        Intent intent = shadowOf(details).peekNextStartedActivity();
        // The first visit's id is "0"; with one visit already stored the next one is "1".
        assertEquals("0", intent.getStringExtra("siteVisitId"));
        assertEquals("Meora Valuers", intent.getStringExtra("companyName"));
        MapsActivity maps = next(details, MapsActivity.class);
        assertEquals(HERE, field(maps, R.id.location).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        // One marker, for the current location.
        assertEquals(1, map[0].markers.size());
        click(maps, R.id.fab);
        assertEquals("Visit Marked", toast());
        Map<String, Object> visit = doc("Jobs/J1/SiteVisits", "0");
        // A visit marked on the map stores the location text followed by the job's picture name
        // after "~".
        assertEquals(HERE + "~MEO-101.jpg", visit.get("locationText"));
        assertEquals(EMAIL, visit.get("empId"));
        assertNotNull(visit.get("attDate"));

        RecyclerView visits = details.findViewById(R.id.siteVisitRecycler);
        String card = texts(visits.getChildAt(0));
        // The card shows the job id first and ends with the address line of the location text.
        assertTrue(card, card.startsWith("MEO-101\n") && card.endsWith("Address : null\n"));
        // Each visit has a discussion row, which reads "Not Discussed" until a meeting date is
        // set.
        assertEquals("MEO-101 - Discussion\nNot Discussed\n", texts(((RecyclerView) details.findViewById(R.id.empMeetingRecycler)).getChildAt(0)));
        // Marking a visit also increases the job's visit count.
        assertEquals(1L, doc("Jobs", "J1").get("siteVisitsCount"));

        // Tapping a visit row opens its expense dialog.
        tap(visits, 0);
        Dialog expenses = dialog();
        field(expenses, R.id.cashExp).setText("250");
        field(expenses, R.id.kmExp).setText("40");
        // The two-wheeler button maps to vehicle group 1 (four-wheeler is group 2, as the
        // read-only test shows).
        expenses.findViewById(R.id.twoWheeler).performClick();
        expenses.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Expenses Saved", toast());
        visit = doc("Jobs/J1/SiteVisits", "0");
        // Amounts are stored as doubles, though they are typed as text.
        assertEquals(250.0, visit.get("cashExp"));
        assertEquals(40.0, visit.get("kmExp"));
        assertEquals(1L, visit.get("vehicleGroup"));
        // A saved expense is stored with expensesVerified set to 2; a stored 1 makes the dialog
        // read-only.
        assertEquals(2L, visit.get("expensesVerified"));

        // saving the job's pay and remarks keeps the visit count and date that the list wrote
        click(details, R.id.paymentdetails);
        click(details, R.id.save);
        Map<String, Object> job = doc("Jobs", "J1");
        assertEquals(1L, job.get("siteVisitsCount"));
        // The job's lastVisitDate is the latest visit's attDate and survives the pay save.
        assertEquals(doc("Jobs/J1/SiteVisits", "0").get("attDate"), job.get("lastVisitDate"));
    }

    /** Location revoked since the start: the map asks for it, and once granted it fetches and sets the map up. */
    @Test
    public void theMapAsksForLocationThenSetsUp() {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.addSiteVisit);
        // Revoked after the job screen opened but before the map starts, so the map has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity maps = next(details, MapsActivity.class);
        String[] asked = shadowOf(maps).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The results array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission counts as granted.
        maps.onRequestPermissionsResult(7567, asked, new int[asked.length]);
        idle();
        assertEquals(HERE, field(maps, R.id.location).getText().toString());
        // The change button switches the map type; after one press it is hybrid.
        click(maps, R.id.change);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
    }

    @Test
    public void aNewVisitWaitsTenMinutesAfterTheLast() {
        seedJob();
        // A visit 9 minutes old, inside the 10-minute gap, so a new one is refused.
        seedVisit("0", 9);
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.addSiteVisit);
        assertEquals("New Site Visit not allowed till 10 mins from the last visit", toast());
        // Refused before any screen starts.
        assertNull(shadowOf(details).getNextStartedActivity());

        // The same document is overwritten to 11 minutes ago; the open job screen sees the change
        // and now allows a visit.
        seedVisit("0", 11);
        click(details, R.id.addSiteVisit);
        assertEquals("1", shadowOf(details).peekNextStartedActivity().getStringExtra("siteVisitId"));
        next(details, MapsActivity.class);
        // the visit saved with a typed description (LocationTracker's dialog) instead of the map's picture
        AlertDialog describe = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().get();
        ((TextView) ((ViewGroup) describe.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Met the owner");
        // The typed description takes the place of the picture name after the "~".
        describe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Visit Marked", toast());
        assertEquals(HERE + "~Met the owner", doc("Jobs/J1/SiteVisits", "1").get("locationText"));
        // The list now holds both visits.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.siteVisitRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void verifiedExpensesAreReadOnlyAndAVehicleIsNeeded() {
        seedJob();
        // Visit 0 has verified expenses, a cash amount and vehicle group 2.
        seedVisit("0", 60, "expensesVerified", 1L, "cashExp", 300.0, "vehicleGroup", 2L);
        seedVisit("1", 30);
        signIn("admin_id", "A1");
        RecyclerView visits = openJob().findViewById(R.id.siteVisitRecycler);
        tap(visits, 0);
        Dialog expenses = dialog();
        assertEquals("MEO-101", field(expenses, R.id.jobId).getText().toString());
        assertEquals("300.0", field(expenses, R.id.cashExp).getText().toString());
        assertTrue(((RadioButton) expenses.findViewById(R.id.fourWheeler)).isChecked());
        // A verified visit's dialog hides save and disables its fields, so nothing can be changed.
        assertEquals(View.GONE, expenses.findViewById(R.id.save).getVisibility());
        assertFalse(expenses.findViewById(R.id.cashExp).isEnabled());
        expenses.dismiss();

        tap(visits, 1);
        expenses = dialog();
        // This row shows its visit id after the job id.
        assertEquals("MEO-101 - 1", field(expenses, R.id.jobId).getText().toString());
        field(expenses, R.id.cashExp).setText("120");
        expenses.findViewById(R.id.save).performClick();
        idle();
        // Saving without a vehicle is refused and writes no expensesVerified field.
        assertEquals("Please Select Your Vehicle", toast());
        assertFalse(doc("Jobs/J1/SiteVisits", "1").containsKey("expensesVerified"));
    }

    @Test
    public void addsALandRateReferenceAndSharesItsPicture() throws Exception {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.addLRRefernce);
        // The reference screen receives the location as "Location: lat,lng" with no space after
        // the comma.
        assertEquals("Location: 28.6139,77.209", shadowOf(details).peekNextStartedActivity().getStringExtra("latlng"));
        AddLandRateRefrenceActivity add = next(details, AddLandRateRefrenceActivity.class);

        click(add, R.id.picture);
        // Starting the camera creates an empty file in the app's pictures directory; the test
        // writes a small JPEG into it to stand for the photo taken.
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = add.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A full-size capture writes to the given file and returns no data, so the result intent
        // is null.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        type(add, R.id.name, "Sharma plot, sector 4");
        type(add, R.id.landRate, "45000");
        click(add, R.id.save);
        assertEquals("Land Rate Reference Added", toast());
        assertTrue(add.isFinishing());
        Map<String, Object> record = docs("Jobs/J1/LandRateReferences").get(0);
        // The land rate is stored as the typed string, not as a number.
        assertEquals("45000", record.get("landRate"));
        assertEquals(photo.getName(), record.get("picFileName"));
        String url = (String) record.get("picUrl");
        // picUrl is a file URI that points at an existing file.
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());

        RecyclerView references = details.findViewById(R.id.landRateReferences);
        assertEquals("Sharma plot, sector 4\n45000\n", texts(references.getChildAt(0)));
        // Adding a reference increases the job's landRateReferences count, and saving an edited
        // job keeps it.
        assertEquals(1L, doc("Jobs", "J1").get("landRateReferences"));
        // and saving an edit of the job keeps it
        click(details, R.id.edit);
        click(details, R.id.savejob);
        assertEquals(1L, doc("Jobs", "J1").get("landRateReferences"));
        references.getChildAt(0).findViewById(R.id.picture).performClick();
        ShowImageActivity image = next(details, ShowImageActivity.class);
        click(image, R.id.fab);
        // The share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a fixed line followed by the picture URL.
        assertEquals("Tap to below link to view Image\n" + url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A row reused for another visit or reference shows that one's own date and picture, or none. */
    @Test
    public void reusedRowsShowTheirOwnDateAndPicture() throws Exception {
        seedJob();
        seedVisit("0", 60);
        File photo = new File(app.getCacheDir(), "plot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String references = "Jobs/J1/LandRateReferences";
        // R2 has a picture and a creation date 2000 ms after the epoch.
        put(references, "R2", map("name", "Sharma plot", "landRate", "45000", "picUrl", Uri.fromFile(photo).toString(), "creationDate", new Date(2000)));
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        ImageView picture = ((RecyclerView) details.findViewById(R.id.landRateReferences)).getChildAt(0).findViewById(R.id.picture);
        // The picture loads asynchronously, so the test waits until a bitmap is set.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        // each new item sorts first, so the first row is reused for it
        put(references, "R1", map("name", "Gupta plot", "landRate", "30000", "creationDate", new Date(1000)));
        // A visit with a null attDate; its row must show an empty date rather than the date of the
        // row it reuses.
        seedVisit("1", 0, "attDate", null);
        // Gives the list listeners time to deliver both changes.
        idleFor(100);
        assertEquals("Gupta plot\n30000\n", texts((View) picture.getParent()));
        assertFalse(picture.getDrawable() instanceof BitmapDrawable);
        View visit = ((RecyclerView) details.findViewById(R.id.siteVisitRecycler)).getChildAt(0);
        assertEquals("", ((TextView) visit.findViewById(R.id.visitDate)).getText().toString());
    }

    /** A visit without an address shows its whole text, and a held discussion shows when it was held. */
    @Test
    public void visitWithoutAddressAndItsDiscussionTime() {
        seedJob();
        Date held = new Date(System.currentTimeMillis() - 30 * 60000);
        // The text has no "\n\nAddress" part, so the whole text before "~" is shown; the
        // discussion was held 30 minutes ago.
        seedVisit("0", 60, "locationText", "Location: 28.6 , 77.2~Met the owner", "empMeetingDate", held);
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        View visit = ((RecyclerView) details.findViewById(R.id.siteVisitRecycler)).getChildAt(0);
        assertEquals("Location: 28.6 , 77.2", ((TextView) visit.findViewById(R.id.visitDetails)).getText().toString());
        // A held discussion shows its date in the default date-time format instead of "Not
        // Discussed".
        assertEquals("MEO-101 - Discussion\n" + DateFormat.getDateTimeInstance().format(held) + "\n",
                texts(((RecyclerView) details.findViewById(R.id.empMeetingRecycler)).getChildAt(0)));
    }

    /** Active employees Hari (E2), Tara (E3), Jai (E4) and Ravi (E5); the signed-in one is E1. */
    void seedTeam() {
        String[] names = {"Hari", "Tara", "Jai", "Ravi"};
        for (int i = 0; i < names.length; i++) {
            String email = names[i].toLowerCase() + "@meora.in";
            // Each employee's document id and firestore_id are the email address; empDate rises
            // with i, so the four come in this order.
            put("Employees", email, map("empName", names[i], "firestore_id", email, "emp_id", "E" + (i + 2),
                    "status", 1L, "empDate", new Date(2000 + i)));
        }
        // The signed-in employee has the earliest empDate, 1000 ms.
        signIn("admin_id", "A1", "firestore_id", EMAIL, "emp_id", "E1", "empDate", new Date(1000));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void showsAndReassignsTheTeam() {
        // Every role except the executive is filled, with a different teammate in each.
        seedJob("helperId", "hari@meora.in", "typistId", "tara@meora.in", "jobProcId", "jai@meora.in", "payProcId", "ravi@meora.in");
        seedTeam();
        JobDetailsActivity details = openJob();
        click(details, R.id.team);
        TeamActivity team = next(details, TeamActivity.class);
        assertEquals("Job Id: MEO-101", ((Toolbar) team.findViewById(R.id.toolbar)).getTitle().toString());
        // The five roles are listed in fixed order: executive, helper, typist, job procurer,
        // payment procurer.
        assertEquals("Executive\nName : Asha Verma\nEmployee Id : E1\nHelper\nName : Hari\nEmployee Id : E2\n"
                + "Typist\nName : Tara\nEmployee Id : E3\nJob Procurer\nName : Jai\nEmployee Id : E4\n"
                + "Payment Procurer\nName : Ravi\nEmployee Id : E5\n",
                texts(team.findViewById(R.id.recyclerview)));

        // The team-details button shows the edit card.
        click(team, R.id.teamdetails);
        Spinner helper = team.findViewById(R.id.hspinner);
        // Position 2 is the current helper; positions 2 to 5 follow empDate order, as the checks
        // on 2 and 5 here and in the rules test rely on.
        assertEquals(2, helper.getSelectedItemPosition());
        // The payment procurer spinner is disabled in this job state.
        assertFalse(team.findViewById(R.id.pspinner).isEnabled());
        // Position 5 is the current payment procurer, who becomes helper as well.
        helper.setSelection(5);
        idle();
        click(team, R.id.save);
        Map<String, Object> job = doc("Jobs", "J1");
        assertEquals("ravi@meora.in", job.get("helperId"));
        assertEquals("tara@meora.in", job.get("typistId"));
        assertEquals("jai@meora.in", job.get("jobProcId"));
        // Saving does not change the disabled spinner's role.
        assertEquals("the locked payment procurer stays", "ravi@meora.in", job.get("payProcId"));
        // The edit card hides after saving, and the list shows the new helper.
        assertEquals(View.GONE, team.findViewById(R.id.editcard).getVisibility());
        assertTrue(texts(team.findViewById(R.id.recyclerview)).contains("Helper\nName : Ravi\nEmployee Id : E5\n"));
    }

    /** TeamActivity as job details opens it, for a job in the given state, its edit card asked for. */
    TeamActivity editTeam(boolean isEdit, Object... jobFields) {
        seedJob(jobFields);
        // Read back as a JobBean, so the activity receives the job the way job details passes it.
        JobBean job = await(FirebaseFirestore.getInstance().collection("Jobs").document("J1").get()).toObject(JobBean.class);
        TeamActivity team = start(TeamActivity.class, new Intent(app, TeamActivity.class).putExtra("job", job).putExtra("isEdit", isEdit));
        // Every case asks for the edit card; the job's state decides whether it appears.
        click(team, R.id.teamdetails);
        return team;
    }

    @Test
    public void teamEditRules() {
        seedTeam();
        // validated and locked: only the payment procurer can change
        TeamActivity team = editTeam(false, "status", 3L, "lock", 1L, "helperId", "hari@meora.in", "typistId", "tara@meora.in",
                "jobProcId", "jai@meora.in", "payProcId", "ravi@meora.in");
        Spinner payment = team.findViewById(R.id.pspinner);
        // Status 3 with lock 1: only the payment spinner is enabled, and it starts at position 5.
        assertEquals(5, payment.getSelectedItemPosition());
        assertTrue(payment.isEnabled());
        for (int id : new int[]{R.id.hspinner, R.id.tspinner, R.id.jspinner})
            assertFalse(team.findViewById(id).isEnabled());
        // Position 2 is the current helper, who becomes payment procurer as well; the other roles
        // keep their values.
        payment.setSelection(2);
        idle();
        click(team, R.id.save);
        Map<String, Object> job = doc("Jobs", "J1");
        assertEquals("hari@meora.in", job.get("payProcId"));
        assertEquals("hari@meora.in", job.get("helperId"));
        assertEquals("jai@meora.in", job.get("jobProcId"));

        // The same status without the lock refuses any team edit.
        team = editTeam(false, "status", 3L, "lock", 0L);
        assertEquals("Can not be done for this job", toast());
        assertEquals(View.GONE, team.findViewById(R.id.editcard).getVisibility());

        // When the signed-in employee is not the job's executive, editing is refused even with
        // isEdit set.
        team = editTeam(true, "empId", "hari@meora.in");
        assertEquals("Only Executive can edit this", toast());
        assertEquals(View.GONE, team.findViewById(R.id.editcard).getVisibility());
    }
}
