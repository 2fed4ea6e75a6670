/*
 * Robolectric tests of the Dashboard reached through the splash of a signed-in device. They cover
 * its counts, job list and presence update, the stats and expenses dialogs with their pay
 * arithmetic, the profile photo, the settings bottom sheet and the geotagged camera. splash()
 * stores the app, admin and pay-settings documents, signs the employee in and runs the splash, and
 * dashboard() then takes the Dashboard it opens. Pay rules are also tested on Employee and JobBean
 * directly, with Dashboard.companySettings set by hand and cleared after every test. StampCanvas
 * records text drawn on canvases so the camera's stamp can be read.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.ImageViewCameraActivity;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.activities.ReportDetailsActivity;
import com.solteto.meoraemp.activities.SplashActivity;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.JobBean;
import com.solteto.meoraemp.beans.SlabBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.util.AppConstants;

/** The Dashboard, reached from the splash of a signed-in device, and the rules of its pay dialogs. */
public class DashboardTest extends AppTest {
    /**
     * The same URL goes into both the AppData and admin documents, and the download button must
     * open it.
     */
    private static final String URL = "https://example.com/meora.apk";

    @After
    public void forgetSettings() {
        // companySettings is static, so a value set by one test or loaded by one Dashboard would
        // otherwise carry over into the next test.
        Dashboard.companySettings = null;
    }

    private static List<Double> list(Double... values) {
        // Returns a mutable ArrayList because SlabBean's slab setter takes ArrayList<Double>, as
        // the cast in adjustmentDayBands shows.
        return new ArrayList<>(Arrays.asList(values));
    }

    private static Date daysAgo(double days) {
        // Fractional days are allowed, and the cast truncates to whole milliseconds. For example,
        // 2 days is 172,800,000 ms before now.
        return new Date(System.currentTimeMillis() - (long) (days * 86400000L));
    }

    private static void job(String id, Object... fields) {
        Map<String, Object> job = map(fields);
        // firestore_id is put after the fields, so it overrides any same key there and always
        // equals the document id.
        job.put("firestore_id", id);
        put(AppConstants.JOBS_COLLECTION, id, job);
    }

    /** The company's server data, then the employee (with the extra fields) signed in, then the splash to the Dashboard. */
    private Dashboard dashboard(Object... employee) {
        return next(splash(employee), Dashboard.class);
    }

    /** As dashboard(), up to the splash that is about to open the Dashboard. */
    private Activity splash(Object... employee) {
        put("AppData", "AppData", map("locationTries", 3L, "employeeAndroidVersion", 1L, "employeeAPKUrl", URL));
        put(AppConstants.ADMINS_COLLECTION, "admin1", map("companyN", "Meora Valuers", "employeeApkUrl", URL));
        // With slabAmount 1000, a category-1 pay is split into 1000-wide bands paid at the rates
        // after the leading 0.0, the last rate repeating. For example, pay 2500 on empSlabs gives
        // 1000 × 10% + 1000 × 8% + 500 × 6% = 210.
        put(AppConstants.SETTINGS_COLLECTION, AppConstants.SETTINGS_DOCUMENT, map("slabAmount", 1000.0,
                "empSlabs", list(0.0, 10.0, 8.0, 6.0), "helperSlabs", list(0.0, 10.0, 8.0, 6.0),
                "typistSlabs", list(0.0, 5.0, 5.0), "jobProcsSlabs", list(0.0, 4.0, 4.0),
                "payProcSlabs", list(0.0, 3.0, 3.0), "referencesSlabs", list(0.0, 2.0, 2.0),
                "cerSlabls1", list(100.0, 30.5, 50.0, 200.0), "category2Slabs", list(0.5, 2.0, 3.0, 5.0, 4.0, 6.0, 7.0, 8.0),
                "petrolSlabs", list(3.0, 6.0, 2.0, 5.0, 20.0), "applyAdjustments", true));
        // Every employee gets these defaults, with the extra pairs after them. For its second
        // case, slabPayByCategory relies on its later empCategory 2 taking the place of the
        // default 1.
        List<Object> fields = new ArrayList<>(Arrays.asList("admin_id", "admin1", "firestore_id", EMAIL, "empCategory", 1L));
        fields.addAll(Arrays.asList(employee));
        signIn(fields.toArray());
        Activity splash = start(SplashActivity.class);
        // Runs the main looper for 2.5 s so the splash has gone on to start the Dashboard before
        // next() looks for it.
        idleFor(2500);
        return splash;
    }

    private File picture(String name, int width, int height) throws IOException {
        // A blank ARGB_8888 bitmap of the given size, saved as PNG. Only its dimensions matter,
        // read back as "WxH" by shownPicture().
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the views with these ids on the screen or dialog, joined by "|". */
    private static String read(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        // Each id must name a TextView under root; a missing id makes getText throw a
        // NullPointerException.
        for (int id : ids)
            out.append(out.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        return out.toString();
    }

    private static View shown() {
        // The decor view of the latest dialog, so read() can find views inside the dialog's
        // content.
        return dialog().getWindow().getDecorView();
    }

    /** The size of the picture that Picasso decoded for the view (before fitting it). */
    private static String shownPicture(ImageView view) throws InterruptedException {
        // Picasso loads off the main thread, so a BitmapDrawable appears only once the picture has
        // been set.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap decoded = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromBitmap();
        return decoded.getWidth() + "x" + decoded.getHeight();
    }

    @Test
    public void homeShowsEmployeeJobsAndCompanyAndUpdatesPresence() throws Exception {
        // J1 and J2 are the employee's open jobs (status 0). J3 is closed and J4 belongs to
        // another employee, so the open count is 2.
        job("J1", "jName", "Sharma House", "job_id", "MV-101", "empId", EMAIL, "status", 0L, "pay", 3000L);
        job("J2", "jName", "Gupta Plot", "job_id", "MV-102", "empId", EMAIL, "status", 0L);
        job("J3", "jName", "Closed Villa", "empId", EMAIL, "status", 1L);
        job("J4", "jName", "Other House", "empId", "ravi@meora.in", "status", 0L);
        String photo = Uri.fromFile(picture("me.png", 40, 30)).toString();
        // allJobs, closedJobs and workingHours come from the employee document and show as stored
        // (12, 9, 40). The open count is counted from the jobs.
        Activity splash = splash("allJobs", 12L, "closedJobs", 9L, "workingHours", 40L, "picUrl", photo);
        // The device has moved since the splash's fix: the presence update stores where it is now.
        setLocation(23.0225, 72.5714);
        Dashboard dashboard = next(splash, Dashboard.class);

        String screen = texts(dashboard.getWindow().getDecorView());
        // The header starts with the upper-cased company name, the welcome and category lines, and
        // today's date as dd MMM yyyy, then each count above its label.
        assertTrue(screen, screen.startsWith("MEORA VALUERS\nWelcome: Asha Verma\nEmp Category : 1\nToday , "
                + new SimpleDateFormat("dd MMM yyyy").format(new Date()) + "\n12\nAll\n2\nOpen\n9\nClosed\n40\nHours\n"));
        // A job without a type shows "No Job Type" after its id, and its name follows upper-cased.
        assertTrue(screen, screen.contains("Open Jobs: 2\nMV-101\nNo Job Type\nSHARMA HOUSE\n"));
        assertTrue(screen.contains("GUPTA PLOT") && !screen.contains("CLOSED VILLA") && !screen.contains("OTHER HOUSE"));
        // The profile picture is loaded from picUrl at its stored 40 × 30 size.
        assertEquals("40x30", shownPicture(dashboard.findViewById(R.id.imageProfile)));

        Map<String, Object> employee = doc(AppConstants.EMPLOYEES_COLLECTION, EMAIL);
        assertEquals("Location Updated", toast());
        // The presence update writes the new coordinates, this device's instance id, its messaging
        // token and openJobs 2 to the employee's document.
        assertEquals(Arrays.asList(23.0225, 72.5714, instanceId(), await(FirebaseInstanceId.getInstance().getInstanceId()).getToken(), 2L),
                Arrays.asList(employee.get("latitude"), employee.get("longitude"), employee.get("instanceId"), employee.get("token"), employee.get("openJobs")));

        // Storing J5 after the Dashboard opened updates both the count and the list with no
        // action, so the Dashboard follows changes to the jobs.
        job("J5", "jName", "New Flat", "empId", EMAIL, "status", 0L);
        screen = texts(dashboard.getWindow().getDecorView());
        assertTrue(screen, screen.contains("\n3\nOpen\n") && screen.contains("Open Jobs: 3\n") && screen.contains("NEW FLAT"));
    }

    /**
     * A job closed (status 1) the given number of days ago, with the given pay, after the caller's
     * role fields.
     */
    private static void billed(String id, double daysAgo, long pay, Object... fields) {
        List<Object> all = new ArrayList<>(Arrays.asList(fields));
        // The BILL_FLAG_FIELD flag of 1 and a cDate inside the period are what put a job into the
        // stats. C5 below lacks the flag and is left out despite its pay of 9999.
        all.addAll(Arrays.asList("status", 1L, AppConstants.BILL_FLAG_FIELD, 1L, "cDate", daysAgo(daysAgo), "pay", pay));
        job(id, all.toArray());
    }

    @Test
    public void statsDialogAndMarketingDetails() {
        // C1 is the employee's own job. 2500 on the tiered slabs gives 210, and its upload, report
        // and close dates give the ₹50.00 adjustment.
        billed("C1", 2, 2500, "empId", EMAIL, "uploadDate", daysAgo(15), "reportDate", daysAgo(12));
        // C2 is procured by the employee but added by RAVI, with 5 reports, 2 certificates and 1
        // estimate. These feed the marketing incentive, and its pay of 100 shows as "(₹100.00) -
        // (1)".
        billed("C2", 1, 100, "jobProcId", EMAIL, "jobAddedBy", "ravi@meora.in", "jDate", daysAgo(3),
                "reportsCount", 5L, "certificates", 2L, "estimates", 1L);
        // C3 closed 20 days ago, outside the default 7 days, so the typist line is ₹0.00.
        billed("C3", 20, 1000, "typistId", EMAIL);
        // C4 belongs to another employee and adds nothing.
        billed("C4", 1, 5000, "empId", "ravi@meora.in");
        job("C5", "empId", EMAIL, "status", 1L, "cDate", daysAgo(1), "pay", 9999L);
        // With factorValue 0.1, addition true and no joinDate, the addition is exactly 10% of the
        // earnings.
        Dashboard dashboard = dashboard("factorValue", 0.1, "addition", true);

        click(dashboard, R.id.Stats);
        // Earnings are 210 + 0 + 430.50 = 640.50, and the addition of 64.05 is 10% of that. With
        // the 50.00 adjustment, the total is 640.50 + 64.05 + 50.00 = 754.55.
        assertEquals("Last 7 Days|₹210.00 (₹2,500.00)|₹0.00 (₹0.00)|₹430.50 (₹0.00)\n(₹100.00) - (1)|₹64.05|₹50.00|₹754.55",
                read(shown(), R.id.timePeriod, R.id.ePrice, R.id.tPrice, R.id.jPrice, R.id.totalAddition, R.id.totalAdjustments, R.id.totalPrice));

        // viewDetails in the stats dialog opens ReportDetailsActivity with the marketing figures.
        dialog().findViewById(R.id.viewDetails).performClick();
        ReportDetailsActivity details = next(dashboard, ReportDetailsActivity.class);
        // the incentive keeps the paise of each job's amount
        assertEquals("Marketing Stats|2|1|5|₹430.50", read(details.getWindow().getDecorView(), R.id.employeeName,
                R.id.totalCertificates, R.id.totalEstimates, R.id.totalReports, R.id.totalIncentive));
    }

    /**
     * Only the year, month and day of the date reach the picker, so the time of day plays no part
     * in the range.
     */
    private static void pickDate(Date date) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        assertTrue(picker.isShowing());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The period: 7 days by default, 30 days or a custom range from the bottom sheet; the choice stays for the next Stats tap. */
    @Test
    public void statsPeriodChoice() {
        billed("C1", 2, 2500, "empId", EMAIL);
        billed("C3", 20, 1000, "typistId", EMAIL);
        // closed early on the custom range's first day and late on its last: a picked range is whole days
        for (Object[] closed : new Object[][]{{"C6", dayAt(25, 0, 1)}, {"C7", dayAt(5, 23, 59)}})
            job((String) closed[0], "typistId", EMAIL, "status", 1L, AppConstants.BILL_FLAG_FIELD, 1L, "cDate", closed[1], "pay", 500L);
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.settings);
        assertTrue(((RadioButton) dashboard.findViewById(R.id.sevenS)).isChecked());
        // Choosing thirty days shows the stats at once. C3, C6 and C7 now count as typist pay:
        // 1000 + 500 + 500 = 2000, at 5% = ₹100.00.
        click(dashboard, R.id.thirtyS);
        assertEquals("Last 30 Days|₹210.00 (₹2,500.00)|₹100.00 (₹2,000.00)", read(shown(), R.id.timePeriod, R.id.ePrice, R.id.tPrice));
        // Dismissing and tapping Stats again shows the same period, so the choice is kept.
        dialog().dismiss();
        click(dashboard, R.id.Stats);
        assertEquals("Last 30 Days", read(shown(), R.id.timePeriod));

        // The custom option opens two date pickers in turn, the start first and then the end.
        click(dashboard, R.id.sixtyS);
        pickDate(daysAgo(25));
        pickDate(daysAgo(5));
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String range = format.format(daysAgo(25)) + " to " + format.format(daysAgo(5));
        // C1, two days ago, falls after the range, so ePrice is 0. C3, C6 and C7 still give the
        // typist pay of 2000 and ₹100.00.
        assertEquals(range + "|₹0.00 (₹0.00)|₹100.00 (₹2,000.00)", read(shown(), R.id.timePeriod, R.id.ePrice, R.id.tPrice));
        Dialog stats = dialog();
        // Stats opens a new dialog with the stored range rather than asking for dates again.
        click(dashboard, R.id.Stats);
        assertFalse(dialog() == stats || dialog() instanceof DatePickerDialog);
        assertEquals(range, read(shown(), R.id.timePeriod));
        click(dashboard, R.id.settings);
        // The bottom sheet reopens with the custom option checked.
        assertTrue(((RadioButton) dashboard.findViewById(R.id.sixtyS)).isChecked());
    }

    /** Slab pay per role: tiered bands for category 1 (an exact multiple, a partial band, bands past the list at its last rate), flat percentages for category 2, then the addition. */
    @Test
    public void slabPayByCategory() {
        // Each role has one job closed a day ago with its own pay, so every role line gets exactly
        // one job.
        billed("E1", 1, 2000, "empId", EMAIL);
        billed("T1", 1, 2500, "typistId", EMAIL);
        billed("H1", 1, 2500, "helperId", EMAIL);
        billed("P1", 1, 500, "payProcId", EMAIL);
        billed("R1", 1, 1500, "jRefId", EMAIL);
        billed("J1", 1, 2000, "jobProcId", EMAIL);
        // Joined five years and ten days ago, which is five whole years of service.
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.YEAR, -5);
        joined.add(Calendar.DAY_OF_MONTH, -10);
        // Category 1: E1 2000 → 100 + 80 = 180; H1 2500 → 100 + 80 + 30 = 210; P1 500 at 3% = 15;
        // R1 1500 at 2% = 30; J1 2000 at 4% = 80; T1 2500 at 5% = 125. The base is 640, the
        // addition of 76.80 is 12% of it, and the total is 716.80.
        String[] expected = {
                "₹180.00 (₹2,000.00)|₹210.00 (₹2,500.00)|₹15.00 (₹500.00)|₹30.00 (₹1,500.00)|₹80.00 (₹2,000.00)\n(₹0.00) - (0)|₹125.00 (₹2,500.00)|₹76.80|₹716.80",
                "₹100.00 (₹2,000.00)|₹150.00 (₹2,500.00)|₹40.00 (₹500.00)|₹30.00 (₹1,500.00)|₹140.00 (₹2,000.00)\n(₹0.00) - (0)|₹100.00 (₹2,500.00)|₹66.20|₹626.20"};
        // Category 2 pays each role a flat share of its job's pay: E1 5% = 100, H1 6% = 150, P1 8%
        // = 40, R1 2% = 30, J1 7% = 140, T1 4% = 100. The base is 560, and the total is 560 +
        // 66.20.
        for (int category = 1; category <= 2; category++) {
            // Each pass signs in again and starts a fresh Dashboard with the category under test.
            Dashboard dashboard = dashboard("empCategory", (long) category, "joinDate", joined.getTime(), "factorValue", 0.1, "addition", true);
            click(dashboard, R.id.Stats);
            assertEquals(expected[category - 1], read(shown(), R.id.ePrice, R.id.hPrice, R.id.pPrice, R.id.rPrice, R.id.jPrice,
                    R.id.tPrice, R.id.totalAddition, R.id.totalPrice));
        }
    }

    /** 1% of the base per whole year of service past the offset (none before the anniversary), plus or minus the factor. */
    @Test
    public void finalFactorCountsWholeYears() {
        Employee employee = new Employee();
        employee.setFactorValue(0.1);
        // With no join date there is no service share, and addition false subtracts the factor: 0
        // − 0.1.
        assertEquals(-0.1, employee.calculateFinalFactor(1.0, 3), 1e-9);
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.YEAR, -6);
        // Six years less one day is five whole years. Two of them are past the offset of 3, giving
        // 2% of 10000 = 200, minus 0.1.
        joined.add(Calendar.DAY_OF_MONTH, 1);
        employee.setJoinDate(joined.getTime());
        assertEquals(200 - 0.1, employee.calculateFinalFactor(10000, 3), 1e-9);
        // Now exactly six years: three years past the offset give 0.03 of the base 1.0, plus 0.1
        // now that addition is true.
        joined.add(Calendar.DAY_OF_MONTH, -1);
        employee.setJoinDate(joined.getTime());
        employee.setAddition(true);
        assertEquals(0.13, employee.calculateFinalFactor(1.0, 3), 1e-9);
        // With an offset of 7, none of the six years count, so only the factor 0.1 remains.
        assertEquals(0.1, employee.calculateFinalFactor(1.0, 7), 1e-9);
    }

    /** Up to 30 days a bonus of 1% of the base a day short of 30, then 2% a day off past 30, from 80 days the whole base. */
    @Test
    public void adjustmentDayBands() {
        SlabBean settings = new SlabBean();
        // A single 50% slab makes the base 5000 for a pay of 10000.
        settings.setEmpSlabs((ArrayList<Double>) list(0.0, 50.0));
        // fetchTotalAdjustment reads these static settings, and forgetSettings clears them
        // afterwards.
        Dashboard.companySettings = settings;
        JobBean job = new JobBean();
        job.setPay(10000);
        Date uploaded = daysAgo(100);
        job.setUploadDate(uploaded);
        // Day 10 is 20 days short of 30: 20% of 5000 = 1000. Day 31 is one day past: −2% = −100.
        // Day 79 is −98% = −4900, and day 80 is −5000, the whole base.
        int[][] bands = {{10, 1000}, {30, 0}, {31, -100}, {79, -4900}, {80, -5000}};
        for (int[] band : bands) {
            // cDate is set band[0] days after the upload.
            job.setcDate(new Date(uploaded.getTime() + band[0] * 86400000L));
            assertEquals("day " + band[0], band[1], job.fetchTotalAdjustment(1), 1e-6);
        }
        // With a reportDate, the days run from it to cDate: 80 − 70 = 10 days, which gives 1000
        // again.
        job.setReportDate(new Date(uploaded.getTime() + 70 * 86400000L));
        assertEquals(1000, job.fetchTotalAdjustment(1), 1e-6);
        // The same job gives 0 when 2 is passed instead of 1.
        assertEquals(0, job.fetchTotalAdjustment(2), 1e-6);
        // A job type of 1 gives no adjustment, and type 0 restores it.
        job.setJobType(1);
        assertEquals(0, job.fetchTotalAdjustment(1), 1e-6);
        job.setJobType(0);
        // With applyAdjustments off in the settings, no adjustment applies.
        settings.setApplyAdjustments(false);
        assertEquals(0, job.fetchTotalAdjustment(1), 1e-6);
    }

    @Test
    public void weeklyExpenses() {
        String visits = AppConstants.JOBS_COLLECTION + "/J1/" + AppConstants.SITE_VISITS_COLLECTION;
        // V1 and V2 are verified and from today, so they count: cash 150 + 50 = 200, and 20 and 10
        // km, each at its vehicle group's rate, giving 120.
        put(visits, "V1", map("empId", EMAIL, "attDate", new Date(), "vehicleGroup", 1L, "expensesVerified", 1L, "cashExp", 150.0, "kmExp", 20.0));
        put(visits, "V2", map("empId", EMAIL, "attDate", new Date(), "vehicleGroup", 2L, "expensesVerified", 1L, "cashExp", 50.0, "kmExp", 10.0));
        // V3 is unverified, V4 is 8 days old and V5 belongs to another employee. Each carries
        // large amounts, so counting any of them would show.
        put(visits, "V3", map("empId", EMAIL, "attDate", new Date(), "vehicleGroup", 1L, "expensesVerified", 0L, "cashExp", 999.0, "kmExp", 99.0));
        put(visits, "V4", map("empId", EMAIL, "attDate", daysAgo(8), "vehicleGroup", 1L, "expensesVerified", 1L, "cashExp", 999.0));
        put(visits, "V5", map("empId", "ravi@meora.in", "attDate", new Date(), "vehicleGroup", 1L, "expensesVerified", 1L, "cashExp", 999.0));
        // Three requested jobs with status 1 count as cases; Q4, with status 0, does not.
        for (int i = 1; i <= 3; i++)
            put("RequestedJobs", "Q" + i, map("status", 1L, "jobProcId", EMAIL, "jDate", new Date()));
        put("RequestedJobs", "Q4", map("status", 0L, "jobProcId", EMAIL, "jDate", new Date()));
        // The two dummy case names on the employee give a dummy count of 2 and a comma-terminated
        // list.
        Dashboard dashboard = dashboard("dummyCases", Arrays.asList("Rao Flat", "Sen Plot"));

        click(dashboard, R.id.rupee);
        // The total is 200 + 120 + 20 = 340.
        assertEquals("₹200.00|₹120.00|3|2|Rao Flat,Sen Plot,|₹20.00|Total: ₹340.00", read(shown(), R.id.verifiedCash,
                R.id.verifiedKM, R.id.totalCases, R.id.dummyCases, R.id.dummyCasesString, R.id.totalCasesPayment, R.id.close));
    }

    @Test
    public void profilePhotoChange() throws Exception {
        Dashboard dashboard = dashboard();
        // written since the Dashboard loaded the employee: the presence update, then an admin's block
        await(FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(EMAIL).update("status", 0L));
        click(dashboard, R.id.imageProfile);
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // The picker asks for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        File picked = picture("picked.png", 50, 20);
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The toast text ends with a space.
        assertEquals("Display Picture Updated ", toast());
        Map<String, Object> employee = doc(AppConstants.EMPLOYEES_COLLECTION, EMAIL);
        // Writing the picture leaves the other fields alone: status 0, latitude and token all
        // survive, so the Dashboard's loaded copy of the employee is not written back over them.
        assertEquals(Arrays.asList(0L, LAT, await(FirebaseInstanceId.getInstance().getInstanceId()).getToken()),
                Arrays.asList(employee.get("status"), employee.get("latitude"), employee.get("token")));
        String url = (String) employee.get("picUrl");
        // The picture is uploaded under Employees/<email>/ProfilePic. picUrl is the stored file's
        // Uri, whose bytes equal those of the picked file.
        assertTrue(url, Uri.parse(url).getPath().endsWith("/firebase-storage/Employees/" + EMAIL + "/ProfilePic"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        // The profile view then shows the new 50 × 20 picture.
        assertEquals("50x20", shownPicture(dashboard.findViewById(R.id.imageProfile)));
    }

    @Test
    public void bottomSheetInfoDownloadLogout() {
        Dashboard dashboard = dashboard();
        // settings opens the bottom sheet that holds the info, download and logout items.
        click(dashboard, R.id.settings);
        click(dashboard, R.id.info);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Version 1.0"));
        dialog().dismiss();
        click(dashboard, R.id.download);
        Intent download = shadowOf(dashboard).getNextStartedActivity();
        // download hands the APK URL to a viewing app.
        assertEquals(Intent.ACTION_VIEW + " " + URL, download.getAction() + " " + download.getDataString());

        click(dashboard, R.id.logout);
        AlertDialog confirm = (AlertDialog) dialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Are you sure to Logout ?"));
        // The negative button only closes the confirmation, leaving the user signed in on the
        // Dashboard.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(dashboard.isFinishing());
        click(dashboard, R.id.logout);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button signs out, finishes the Dashboard and starts the splash again.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(dashboard.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records the texts drawn on canvases: the stamp is drawn, not shown as views. */
    @Implements(Canvas.class)
    public static class StampCanvas extends ShadowLegacyCanvas {
        /**
         * Static because Robolectric makes a shadow for each Canvas. takePhoto clears it before
         * each picture and returns this same list.
         */
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Records the text, then draws it as usual.
            drawn.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    /** Answers the camera's intent the way the camera app does: a picture in the file behind the Uri it was given. */
    private List<String> takePhoto(ImageViewCameraActivity camera) throws IOException {
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera app writes into the EXTRA_OUTPUT Uri. Here the file is made in the app's
        // external Pictures directory under that Uri's last path segment, where the activity reads
        // it.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // An 800 × 600 JPEG is written as the photo.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StampCanvas.drawn.clear();
        // The result carries no data Intent, so the picture is read from the file.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        // The picture view becomes visible once the stamped picture is shown.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.imageView).getVisibility());
        return StampCanvas.drawn;
    }

    @Test
    @Config(shadows = StampCanvas.class)
    public void geotaggedCamera() throws Exception {
        // The device is reported to have a camera before the camera screen is opened.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        job("J1", "jName", "Sharma House", "job_id", "MV-101", "empId", EMAIL, "status", 0L);
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.camera);
        ImageViewCameraActivity camera = next(dashboard, ImageViewCameraActivity.class);
        List<String> stamp = takePhoto(camera);
        // The stamp draws three texts: the time, the location and the company name.
        assertEquals(3, stamp.size());
        // The time reads as a three-letter day, a two-digit day, a three-letter month, a
        // four-digit year and hh:mm:ss.
        assertTrue(stamp.get(0), stamp.get(0).matches("\\w{3} \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // LAT and LNG are the device's location, joined by a comma.
        assertEquals(Arrays.asList("Location: " + LAT + "," + LNG, "Meora Valuers"), stamp.subList(1, 3));

        Uri record = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(camera.getContentResolver()).registerOutputStream(record, gallery);
        // okimage saves the stamped picture into MediaStore off the main thread, hence the wait.
        click(camera, R.id.okimage);
        waitFor(() -> "Image Saved".equals(toast()));
        ContentValues saved = shadowOf(camera.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The file is named after the company with a number and saved as a JPEG in Pictures, under
        // a folder named after the company.
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Meora Valuers-\\d+\\.jpg"));
        assertEquals("image/jpeg Pictures/Meora Valuers", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE) + " "
                + saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(gallery.size() > 0);
        // After the save, the camera intent is started again for the next picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());

        // From a job's details, the camera in its menu stamps the job's id too.
        dashboard.findViewById(R.id.jobcard).performClick();
        JobDetailsActivity details = next(dashboard, JobDetailsActivity.class);
        // The job details' camera item opens the same camera screen for that job.
        shadowOf(details).clickMenuItem(R.id.camera);
        idle();
        ImageViewCameraActivity jobCamera = next(details, ImageViewCameraActivity.class);
        // The job's stamp adds a "Job Id:" line with its id.
        assertTrue(takePhoto(jobCamera).contains("Job Id: MV-101"));

        // A picture the gallery can't take (the storage is full) isn't reported saved
        shadowOf(jobCamera.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        // The stream registered for the second MediaStore image Uri throws on every write, so the
        // save fails and "Image not saved" is toasted instead of "Image Saved".
        click(jobCamera, R.id.okimage);
        waitFor(() -> "Image not saved".equals(toast()));
    }
}
