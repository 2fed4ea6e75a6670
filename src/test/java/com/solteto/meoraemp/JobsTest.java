/*
 * Checks the job lists that the Dashboard tiles open, and the long-press actions on a job card.
 * Tests seed JOBS_COLLECTION documents with job, open a tile by its adapter position, and read the
 * screen back as one string: the toolbar title, then the total/closed/others counts, then the card
 * names. The static helpers cards, text, pickDate and daysAgo are shared with JobRequestTest. The
 * long-press tests hold a real touch past the long-press timeout, then expect either a refusing
 * toast or an iOSDialog whose confirmation changes the stored job.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.JobsActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.util.AppConstants;

/** The job lists behind the Dashboard tiles, and the long-press on a job card. */
public class JobsTest extends AppTest {
    /**
     * A second employee, for jobs that belong to someone else.
     */
    static final String OTHER = "ravi@meora.in";

    static Date daysAgo(int days) {
        // The long literal makes the product long: 40 days is 3,456,000,000 ms, which would
        // overflow an int.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    /** A job of the given name dated two days ago, with the given fields. */
    static void job(String id, String name, Object... fields) {
        // The defaults go in first, so passed fields override them; for example, passing "jDate"
        // replaces the two-days-ago date.
        Map<String, Object> job = map("firestore_id", id, "job_id", "MEO-" + id, "jName", name, "jDate", daysAgo(2));
        job.putAll(map(fields));
        put(AppConstants.JOBS_COLLECTION, id, job);
    }

    static void update(String id, Object... fields) {
        // Blocks until the listed fields have been written into the existing job.
        await(FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(id).update(map(fields)));
    }

    /** The signed-in employee's Dashboard, its employee and company loaded. */
    Dashboard dashboard() {
        // Signs in with an admin id only, with no employee id.
        signIn("admin_id", "admin1");
        put(AppConstants.ADMINS_COLLECTION, "admin1", map("companyN", "Meora Valuers"));
        return start(Dashboard.class);
    }

    /**
     * Scrolls first because a tile has a view holder only once it is laid out. The tests open
     * positions 0 to 6.
     */
    static JobsActivity tile(Dashboard dashboard, int position) {
        RecyclerView tiles = dashboard.findViewById(R.id.optionsView);
        tiles.scrollToPosition(position);
        idle();
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(dashboard, JobsActivity.class);
    }

    /** The title, total/closed/others, then the names on the cards. */
    static String screen(JobsActivity jobs) {
        // For example, "Requested Jobs 1/0/1" followed by " RAVI KUMAR".
        StringBuilder out = new StringBuilder(((Toolbar) jobs.findViewById(R.id.toolbar)).getTitle() + " " + text(jobs, R.id.total)
                + "/" + text(jobs, R.id.closed) + "/" + text(jobs, R.id.others));
        return out + cards(jobs.findViewById(R.id.recyclerview), R.id.name);
    }

    /** The text of the given view on each card, scrolling to each in turn. */
    static String cards(RecyclerView list, int id) {
        StringBuilder out = new StringBuilder();
        // Each card is scrolled into view and laid out before it is read. The result starts with a
        // space per card, and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            out.append(" ").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText());
        }
        return out.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void pickDate(Activity activity, int field, Date date) {
        // Clicking the field shows the picker. Calendar's zero-based month is what updateDate
        // expects, and the positive button applies the date to the field.
        click(activity, field);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger held on the first card past the long-press time, then lifted. */
    static void longPress(RecyclerView list) {
        // Idles first so the list has laid out its first card.
        idle();
        View card = list.getChildAt(0);
        float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock past the timeout, with 100 ms to spare, lets the long-press fire
        // while the finger is still down.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // The up event's time is read after the wait, so the gesture spans the whole hold.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void yes(String title) {
        AlertDialog dialog = (AlertDialog) dialog();
        // The dialog must be an iOSDialog that is showing and has the given title, and the
        // positive button confirms it.
        assertTrue(dialog instanceof iOSDialog && dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachTileListsItsJobsInTheDateRange() {
        // Each job reaches one tile through its status, its lock, and which id field holds EMAIL.
        // r2, at 30 days old, is outside the default range, and r3 belongs to another employee.
        job("r1", "RAVI KUMAR", "status", 3L, "lock", 0L, "empId", EMAIL, "jAddress", "12 MG ROAD", "bankName", "STATE BANK",
                "contactPersonMobileNumber", "9811100000");
        job("r2", "MEENA SHAH", "status", 3L, "lock", 0L, "empId", EMAIL, "jDate", daysAgo(30), "jAddress", "4 PARK STREET",
                "bankName", "PUNJAB BANK", "contactPersonMobileNumber", "9822200000");
        job("r3", "NOT MINE", "status", 3L, "lock", 0L, "empId", OTHER);
        job("v1", "VIJAY", "status", 3L, "lock", 1L, "empId", EMAIL);
        job("c1", "CHAND", "status", 1L, "lock", 1L, "empId", EMAIL);
        job("h1", "HARI", "status", 1L, "lock", 1L, "empId", OTHER, "helperId", EMAIL);
        job("t1", "TARA", "status", 0L, "lock", 0L, "empId", OTHER, "typistId", EMAIL);
        job("p1", "PRIYA", "status", 3L, "lock", 1L, "empId", OTHER, "jobProcId", EMAIL);
        job("y1", "YASH", "status", 2L, "lock", 1L, "empId", OTHER, "payProcId", EMAIL);
        Dashboard dashboard = dashboard();
        String[] expected = { "Requested Jobs 1/0/1 RAVI KUMAR", "Validated Jobs 1/0/1 VIJAY", "Closed Jobs 1/1/0 CHAND",
                "Helper Jobs 1/1/0 HARI", "Typist Jobs 1/0/1 TARA", "Job Proc Jobs 1/0/1 PRIYA", "Pay Proc Jobs 1/0/1 YASH" };
        // Closed is the only nonzero middle count, and it appears only for the status 1 jobs;
        // every other tile counts its job under others.
        for (int type = 6; type >= 0; type--)
            assertEquals(expected[type], screen(tile(dashboard, type)));

        JobsActivity jobs = tile(dashboard, 0);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        // A start date 40 days back brings in r2, and the field shows the date in dd MMM yyyy
        // form.
        pickDate(jobs, R.id.fromDate, daysAgo(40));
        assertEquals(format.format(daysAgo(40)), text(jobs, R.id.fromDateText));
        click(jobs, R.id.submit);
        assertEquals("Requested Jobs 2/0/2 MEENA SHAH RAVI KUMAR", screen(jobs));

        SearchView search = (SearchView) ((Toolbar) jobs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // A job is found by its name, bank or a contact's number, not by the names of its fields.
        String[][] searches = { { "meena", " MEENA SHAH" }, { "punjab", " MEENA SHAH" }, { "98111", " RAVI KUMAR" }, { "pay", "" },
                { "", " MEENA SHAH RAVI KUMAR" } };
        for (String[] query : searches) {
            // Queries are applied without submitting, and each query string is the failure message
            // of its assertion.
            search.setQuery(query[0], false);
            idle();
            assertEquals(query[0], "Requested Jobs 2/0/2" + query[1], screen(jobs));
        }

        // A picked range is whole days: a job early on the From day and one late on the To day are in it.
        job("r4", "EARLY", "status", 3L, "lock", 0L, "empId", EMAIL, "jDate", dayAt(30, 0, 1));
        job("r5", "LATE", "status", 3L, "lock", 0L, "empId", EMAIL, "jDate", dayAt(20, 23, 59));
        // With a range of 30 to 20 days ago, r1, dated 2 days ago, drops out.
        pickDate(jobs, R.id.fromDate, daysAgo(30));
        pickDate(jobs, R.id.toDate, daysAgo(20));
        click(jobs, R.id.submit);
        assertEquals("Requested Jobs 3/0/3 EARLY MEENA SHAH LATE", screen(jobs));
    }

    /** Each check, in order, refuses with its own toast until it passes; then the job goes for validation. */
    @Test
    public void openJobIsSentForValidationOnceEveryCheckPasses() {
        // The job starts out failing every check that steps lists.
        job("o1", "RAVI~KUMAR", "status", 0L, "lock", 0L, "empId", EMAIL, "pay", 5000L, "critical", true,
                "jPhone", "98123", "jEmail", "ravi@", "jdOpenRemarks", "", "jAddress", "");
        Dashboard dashboard = dashboard();
        RecyclerView list = dashboard.findViewById(R.id.jobsView);
        Object[][] steps = {
                { "Kindly update Market Value First", "marketValue", "4500000" },
                { "Kindly add atleast a Certificate or Report etc.", "reportsCount", 1L },
                { "Kindly add Company Bank Account for Payment", "companyBankAccount",
                        map("name", "Meora Valuers", "accountNumber", "001122", "bankName", "SBI", "ifscCode", "SBIN0001") },
                { "Kindly update Job Name First", "jName", "RAVI KUMAR" },
                { "Kindly update Valid Client Mobile Number First", "jPhone", "9812345678" },
                { "Kindly update Valid Client Email First", "jEmail", "ravi@example.com" },
                { "Kindly update Landmark in Remarks First", "jdOpenRemarks", "Near the water tank" },
                { "Kindly update Valid Address First", "jAddress", "12 MG ROAD" },
                { "Kindly update Job Type ", "jobType", 1L },
                { "Add Atleast a Land Rate Reference", "landRateReferences", 1L },
                { "Report Not Uploaded", "reportStatus", 1L } };
        // Each pass expects that step's toast, no dialog and no started activity. It then fixes
        // only that step's field, so the next long-press reaches the next check.
        for (Object[] step : steps) {
            longPress(list);
            assertEquals(step[0], toast());
            assertFalse(dialog() instanceof iOSDialog);
            assertNull("a long press opens no details", shadowOf(dashboard).getNextStartedActivity());
            update("o1", step[1], step[2]);
        }
        // Once every check passes, the long-press shows the confirmation. Confirming sets status 3
        // and critical false, and the job leaves the Dashboard list.
        longPress(list);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        yes("Request Validation");
        Map<String, Object> stored = doc(AppConstants.JOBS_COLLECTION, "o1");
        assertEquals(3L, stored.get("status"));
        assertEquals(false, stored.get("critical"));
        idle();
        assertEquals(0, list.getChildCount());
    }

    /** A validated own job asks for approval only when it is paid in full. */
    @Test
    public void validatedJobAsksForApprovalOnlyWhenFullyPaid() {
        // 3000 of the 5000 has been paid, so approval is refused.
        job("v1", "VIJAY", "status", 3L, "lock", 1L, "empId", EMAIL, "pay", 5000L, "payReceived", 3000L);
        JobsActivity jobs = tile(dashboard(), 1);
        RecyclerView list = jobs.findViewById(R.id.recyclerview);
        longPress(list);
        assertEquals("Total Payment is not recieved", toast());
        assertFalse(dialog() instanceof iOSDialog);

        // Once full payment is recorded, confirming sets status 1, lock 0 and stamps aDate, and
        // the job leaves the validated list.
        update("v1", "payReceived", 5000L);
        longPress(list);
        assertNull(shadowOf(jobs).getNextStartedActivity());
        yes("Request for Approval Job");
        assertEquals("Successfully Sent", toast());
        Map<String, Object> stored = doc(AppConstants.JOBS_COLLECTION, "v1");
        assertEquals(1L, stored.get("status"));
        assertEquals(0L, stored.get("lock"));
        assertNotNull(stored.get("aDate"));
        assertEquals("Validated Jobs 0/0/0", screen(jobs));
    }
}
