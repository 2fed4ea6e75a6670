/*
 * The tests run the real screens against the seeded server. openMarkAttendance signs in an
 * employee, stores an Admin document and a square of Bounds around the device, and reaches
 * MarkAttendanceActivity from the Dashboard. Records are looked up by today(), so a test can seed
 * today's document before opening the screen or read what a click wrote. The later tests move the
 * device, make a function unreachable or deny a path, and then check both what is shown and what
 * stays stored.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.functions.FirebaseFunctions;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.MarkAttendanceActivity;
import com.solteto.meoraemp.activities.ViewAttendanceActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.util.ProgressHelper;

/** Marking entry and exit inside the office bounds, and the attendance with its total hours. */
public class AttendanceTest extends AppTest {
    /**
     * Milliseconds, the unit of Date arithmetic and of the stored difference.
     */
    private static final long HOUR = 3600000L, MINUTE = 60000L;
    private static final String RECORDS = "AttendanceRecords";

    /** Today's record id, as the screen names it. */
    private static String today() {
        // The month's full name, the day without padding and the year, then a space and EMAIL,
        // formatted in the default locale.
        return new SimpleDateFormat("MMMM d, yyyy").format(new Date()) + " " + EMAIL;
    }

    /** A signed-in employee, the office around the device, the Dashboard and its attendance button. */
    private MarkAttendanceActivity openMarkAttendance() {
        // emp_id "7" comes back in the stored record both as empRollNo "7" and as the number id 7;
        // admin_id names the Admin document put next.
        signIn("emp_id", "7", "admin_id", "meora");
        put("Admin", "meora", map("companyN", "Meora Valuers"));
        // d is 0.001 degrees each way, so the four corners form a square centred on LAT, LNG. A
        // shift of 0.0009 stays inside it, and a shift of 0.01 falls outside.
        double d = 0.001;
        put("Bounds", "Bounds", map("bounds", Arrays.asList(new GeoPoint(LAT - d, LNG - d), new GeoPoint(LAT - d, LNG + d),
                new GeoPoint(LAT + d, LNG + d), new GeoPoint(LAT + d, LNG - d))));
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, R.id.markAttendace);
        return next(dashboard, MarkAttendanceActivity.class);
    }

    private static GoogleMap map(AppCompatActivity activity) {
        // The one-element array lets the lambda hand the map out. The callback runs only on
        // idle(), and the result stays null if it never comes.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static String button(Activity activity) {
        return ((Button) activity.findViewById(R.id.markAttendace)).getText().toString();
    }

    private static Map<String, Object> record(long entryAgo, long difference, String uid) {
        // Entry lies entryAgo before now, and exit lies difference after entry, both in ms. For
        // example, record(3 * MINUTE, 3 * HOUR, EMAIL) enters 3 minutes ago and exits 2 h 57 min
        // from now, with difference 10800000.
        return map("uid", uid, "entry", new Date(System.currentTimeMillis() - entryAgo), "exit",
                new Date(System.currentTimeMillis() - entryAgo + difference), "difference", difference, "empName", "Asha Verma");
    }

    @Test
    public void marksEntryFromTheDashboard() {
        MarkAttendanceActivity screen = openMarkAttendance();
        GoogleMap map = map(screen);
        assertEquals("Main Office", map.markers.get(0).title);
        // The four stored corners come back as five points on the drawn polygon.
        assertEquals(5, map.polygons.get(0).points.size());
        assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(new Date()),
                ((TextView) screen.findViewById(R.id.dateText)).getText().toString());
        assertEquals("Mark Entry", button(screen));

        click(screen, R.id.markAttendace);
        assertEquals("Attendance Marked", toast());
        // A successful entry closes the screen.
        assertTrue(screen.isFinishing());
        Map<String, Object> stored = doc(RECORDS, today());
        assertEquals(EMAIL, stored.get("uid"));
        assertEquals("Asha Verma", stored.get("empName"));
        assertEquals("7", stored.get("empRollNo"));
        assertEquals(7L, stored.get("id"));
        assertEquals(new GeoPoint(LAT, LNG), stored.get("entryLocation"));
        // The stored entry must fall within the minute before the test's clock.
        assertTrue(System.currentTimeMillis() - ((Date) stored.get("entry")).getTime() < MINUTE);
        // An entry alone leaves exit unset.
        assertNull(stored.get("exit"));
    }

    @Test
    public void viewsTheMonthFromTheDashboard() {
        MarkAttendanceActivity mark = openMarkAttendance();
        // Stored after the mark screen opened; the view screen reads it when it starts.
        put(RECORDS, "r1", record(3 * MINUTE, 3 * HOUR, EMAIL));
        click(mark, R.id.viewMyAttendance);
        ViewAttendanceActivity screen = next(mark, ViewAttendanceActivity.class);
        // Three hours of difference show as "3".
        assertEquals("3", ((TextView) screen.findViewById(R.id.totalHoursText)).getText().toString());
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Hours: \n3\n"));
        assertTrue(shown, shown.contains(new SimpleDateFormat("E, dd MMM yyyy").format(new Date(System.currentTimeMillis() - 3 * MINUTE))));
    }

    @Test
    public void marksOnlyInsideTheBounds() {
        MarkAttendanceActivity screen = openMarkAttendance();
        // 0.01 degrees north is ten times the half-width d, well outside the square.
        setLocation(LAT + 0.01, LNG);
        click(screen, R.id.markAttendace);
        AlertDialog refusal = (AlertDialog) dialog();
        assertTrue(texts(refusal.getWindow().getDecorView()).contains("Kindly make sure you are inside office bounds"));
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(refusal.isShowing());
        assertFalse(screen.isFinishing());
        // The refusal writes nothing for today.
        assertNull(doc(RECORDS, today()));

        // 0.0009 each way lies just inside the corner at 0.001.
        setLocation(LAT + 0.0009, LNG - 0.0009);
        click(screen, R.id.markAttendace);
        assertEquals("Attendance Marked", toast());
        assertEquals(new GeoPoint(LAT + 0.0009, LNG - 0.0009), doc(RECORDS, today()).get("entryLocation"));
    }

    @Test
    public void marksExitOnTodaysRecord() {
        // An entry two hours old with no exit makes the screen offer Mark Exit.
        Map<String, Object> entered = map("docId", today(), "uid", EMAIL, "empName", "Asha Verma", "empRollNo", "7",
                "entry", new Date(System.currentTimeMillis() - 2 * HOUR));
        put(RECORDS, today(), entered);
        MarkAttendanceActivity screen = openMarkAttendance();
        assertEquals("Mark Exit", button(screen));
        assertTrue(texts(screen.findViewById(R.id.entry)).startsWith("Entry: "));

        click(screen, R.id.markAttendace);
        assertEquals("Attendance Marked", toast());
        Map<String, Object> stored = doc(RECORDS, today());
        assertEquals(entered.get("entry"), stored.get("entry"));
        // Checked against 2 hours with a one-minute tolerance, because time passes between the
        // seed and the click.
        assertEquals(2 * HOUR, (long) stored.get("difference"), MINUTE);
        assertEquals(new GeoPoint(LAT, LNG), stored.get("exitLocation"));

        // Reopening after the exit shows the button's finished text, matched exactly, and the
        // button is disabled.
        screen = openMarkAttendance();
        assertEquals("Attendace Marked", button(screen));
        assertFalse(screen.findViewById(R.id.markAttendace).isEnabled());
        assertTrue(texts(screen.findViewById(R.id.exit)).startsWith("Exit: "));
    }

    @Test
    public void refusesAnExitWithinFiveMinutes() {
        // Four minutes is under the five-minute wait the toast names, so the exit is refused.
        Date entry = new Date(System.currentTimeMillis() - 4 * MINUTE);
        put(RECORDS, today(), map("docId", today(), "uid", EMAIL, "entry", entry));
        MarkAttendanceActivity screen = openMarkAttendance();
        click(screen, R.id.markAttendace);
        assertEquals("You have just marked your entry kindly wait for 5 minutes", toast());
        assertTrue(screen.isFinishing());
        // The whole stored document is compared, so the refusal must not have added any field.
        assertEquals(map("docId", today(), "uid", EMAIL, "entry", entry), doc(RECORDS, today()));
    }

    /** Offline: a failed server time or read of today's record is told, and no fresh entry replaces the stored one. */
    @Test
    public void failedReadsAreToldAndKeepTheEntry() {
        Map<String, Object> entered = map("docId", today(), "uid", EMAIL, "entry", new Date(System.currentTimeMillis() - 2 * HOUR));
        put(RECORDS, today(), entered);
        // With the time function unreachable, opening the screen must show the error toast and
        // leave no progress dialog in ProgressHelper.
        FirebaseFunctions.unreachable.add("getCurrentTimeStamp");
        openMarkAttendance();
        assertNull(ProgressHelper.dialog);
        assertEquals("Some Error Please try again later", toast());

        FirebaseFunctions.unreachable.clear();
        // The function works again, but reading today's record is denied, which is the second way
        // to fail.
        FirebaseFirestore.denied.add(RECORDS + "/" + today());
        MarkAttendanceActivity screen = openMarkAttendance();
        assertEquals("Some Error Please try again later", toast());
        FirebaseFirestore.denied.clear();
        // Access is back, but the screen never loaded the stored entry, and this click must not
        // write a fresh entry over it.
        click(screen, R.id.markAttendace);
        assertEquals(entered, doc(RECORDS, today()));
    }

    @Test
    public void totalsTheHoursInTheRange() {
        signIn();
        // monthStart is noon on the 1st of this month.
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DATE, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 12);
        // a and b add 90 and 150 minutes, 240 minutes in all, so this month totals 4 hours;
        // "other" belongs to another email and is left out.
        put(RECORDS, "a", record(2 * MINUTE, 90 * MINUTE, EMAIL));
        put(RECORDS, "b", record(MINUTE, 150 * MINUTE, EMAIL));
        put(RECORDS, "other", record(MINUTE, 8 * HOUR, "ravi@meora.in"));
        // lastMonth is an age: now minus lastMonth equals monthStart minus 24 h, which is noon on
        // the previous month's last day.
        long lastMonth = System.currentTimeMillis() - monthStart.getTimeInMillis() + 24 * HOUR;
        // Eighty 8-hour records, one per day going back from that noon, all before this month, so
        // the default view still shows 4.
        for (int day = 0; day < 80; day++)
            put(RECORDS, "old" + day, record(lastMonth + day * 24 * HOUR, 8 * HOUR, EMAIL));

        ViewAttendanceActivity screen = start(ViewAttendanceActivity.class);
        TextView total = screen.findViewById(R.id.totalHoursText);
        assertEquals("4", total.getText().toString());

        Calendar from = Calendar.getInstance();
        // The day of the oldest seeded record, 79 days further back.
        from.setTimeInMillis(System.currentTimeMillis() - lastMonth - 79 * 24 * HOUR);
        click(screen, R.id.fromDate);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar.MONTH is zero-based, as updateDate expects.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(from.getTime()),
                ((TextView) screen.findViewById(R.id.fromDateText)).getText().toString());
        // Picking From alone does not change the total; only Submit runs the query again.
        assertEquals("4", total.getText().toString());
        click(screen, R.id.submit);
        // 80 records of 8 hours plus this month's 4 give 80 × 8 + 4 = 644.
        assertEquals("644", total.getText().toString());

        // A picked range is whole days: From and To on one day take that day's record, whatever its hour.
        RecyclerView rows = screen.findViewById(R.id.attendanceRecycler);
        // The previous month's last day at noon, which holds exactly one seeded record.
        Date day = new Date(System.currentTimeMillis() - lastMonth);
        JobsTest.pickDate(screen, R.id.fromDate, day);
        JobsTest.pickDate(screen, R.id.toDate, day);
        click(screen, R.id.submit);
        assertEquals("8", total.getText().toString());
        assertEquals(1, rows.getChildCount());
        // a failed query leaves no stale rows
        FirebaseFirestore.denied.add(RECORDS);
        click(screen, R.id.submit);
        assertEquals("Some Error Please Try Again Later", toast());
        assertEquals(0, rows.getChildCount());
        FirebaseFirestore.denied.clear();
        // a range without records shows none; a From picker closed with Back leaves the next pick to To
        Date before = new Date(day.getTime() - 100 * 24 * HOUR);
        JobsTest.pickDate(screen, R.id.fromDate, before);
        click(screen, R.id.fromDate);
        dialog().onBackPressed();
        JobsTest.pickDate(screen, R.id.toDate, before);
        click(screen, R.id.submit);
        assertEquals("0", total.getText().toString());
        assertEquals(0, rows.getChildCount());
    }
}
