/*
 * Walks a valuation job from the dashboard into its three-page performa form and checks field
 * validation, what gets stored, and the PDF report written to external storage. seed writes an
 * admin, the admin's company and job F1, and signs in. jobDetails and performa then move through
 * the screens the way a user would, each step taking the activity the previous one started. The
 * static helpers reach into ViewPager pages by fragment type, fill in and press views, then idle
 * the main looper so that Firestore callbacks and toasts arrive before any assertion. PDFs are
 * read back as raw Latin-1 text and searched for their "(...)" text strings.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.activities.PerformaActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import app.performa.DetailsFragment;
import app.performa.ConstructionFragment;
import app.performa.ValuationFragment;
import app.util.AppConstants;

public class PerformaTest extends AppTest {
    /**
     * The performa subcollection of job F1; its single document is named "Performa Details".
     */
    static final String PERFORMA = AppConstants.JOBS_COLLECTION + "/F1/Performa";

    /** Asha's open job F1 (ref no MEO-101) of admin A1, and the admin's company. */
    void seed(Object... jobFields) {
        // Signs in with admin A1 so that the job below and the admin's company belong to the same
        // admin.
        signIn("admin_id", "A1");
        put(AppConstants.ADMINS_COLLECTION, "A1", map("companyN", "Meora Valuers", "address", "12 Mall Road, Delhi"));
        Map<String, Object> job = map("firestore_id", "F1", "job_id", "MEO-101", "jName", "Ravi Kumar", "jAddress", "5 Park Street",
                "empId", EMAIL, "status", 0L, "admin_id", "A1", "bankId", "B1", "jRefType", -1L);
        // Caller fields are merged over the defaults, so seed("status", 3L) replaces status and
        // keeps the rest.
        job.putAll(map(jobFields));
        put(AppConstants.JOBS_COLLECTION, "F1", job);
    }

    /** The job's details reached as a user does: Dashboard, then the job card. */
    JobDetailsActivity jobDetails() {
        Dashboard dashboard = start(Dashboard.class);
        RecyclerView jobs = dashboard.findViewById(R.id.jobsView);
        // A RecyclerView creates its item views only during layout, so it is measured and laid out
        // by hand before child 0 is read.
        jobs.measure(0, 0);
        jobs.layout(0, 0, 1080, 1920);
        jobs.getChildAt(0).findViewById(R.id.jobcard).performClick();
        // Fails unless the click started JobDetailsActivity from the dashboard.
        return next(dashboard, JobDetailsActivity.class);
    }

    PerformaActivity performa(JobDetailsActivity details) {
        // The job screen's "document" menu item is the way into the performa.
        menu(details, R.id.document);
        return next(details, PerformaActivity.class);
    }

    static View page(Activity activity, Class<? extends Fragment> type) {
        // Only attached fragments are searched; a ViewPager keeps just the current page and its
        // neighbours, so page 2 has to be shown or next to the current page.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        // Fails the test outright, naming the page that was missing.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static int pageShown(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    static void set(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Clicks go in the order given and the looper is idled once at the end, so a trailing
     * R.id.next sees every earlier choice.
     */
    static void press(View page, int... ids) {
        for (int id : ids)
            page.findViewById(id).performClick();
        idle();
    }

    static String pdf(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(name + " written", file.exists());
        // ISO-8859-1 maps every byte to exactly one char, so binary PDF content cannot break
        // decoding and its text strings can be searched directly.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    static int checked(View page, int group) {
        return ((RadioGroup) page.findViewById(group)).getCheckedRadioButtonId();
    }

    static Object chosen(View page, int spinner) {
        return ((Spinner) page.findViewById(spinner)).getSelectedItem();
    }

    static CharSequence error(View page, int id) {
        return ((TextView) page.findViewById(id)).getError();
    }

    static void menu(Activity activity, int id) {
        // Robolectric fires the menu callback directly; idle lets the work it starts finish.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The report PDFs on external storage, read as text: each line of the report is a "(...) Tj" string. */
    static String pdfs() throws Exception {
        StringBuilder all = new StringBuilder();
        // listFiles gives null when the directory cannot be listed; that case is treated as empty,
        // so "" means no PDF was written.
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // Each PDF's name comes before its contents, so a check can tell which file a line came
        // from.
        for (File file : files == null ? new File[0] : files)
            if (file.getName().endsWith(".pdf"))
                all.append(file.getName()).append('\n').append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        return all.toString();
    }

    @Test
    public void performaFromJobDetails() throws Exception {
        // jDate is the only extra field, and it is given as the current time.
        seed("jDate", new Date());
        JobDetailsActivity job = jobDetails();
        PerformaActivity performa = performa(job);

        View details = page(performa, DetailsFragment.class);
        // The reference number is filled in from the job's job_id before anything is stored.
        assertEquals("MEO-101", texts(details.findViewById(R.id.refno)).trim());
        set(details, R.id.preparedfor, "State Bank of India");
        set(details, R.id.address, "5 Park Street, Delhi");
        set(details, R.id.owner, "Ravi Kumar");
        set(details, R.id.mobileno, "9811122233");
        press(details, R.id.next);
        // Valid details move the pager to page 1 and store the details page's fields straight
        // away.
        assertEquals(1, pageShown(performa));
        assertEquals("State Bank of India", doc(PERFORMA, "Performa Details").get("preparedfor"));

        View construction = page(performa, ConstructionFragment.class);
        // The location button fills latitude and longitude; the 28.6139 checked below comes from
        // that step, not from typing.
        press(construction, R.id.location);
        ((Spinner) construction.findViewById(R.id.floorspinner)).setSelection(1);
        ((Spinner) construction.findViewById(R.id.joineryspinner)).setSelection(1);
        ((Spinner) construction.findViewById(R.id.roofspinner)).setSelection(1);
        // RCC footing and RCC columns, with paints, complete the construction page; next then goes
        // to page 2 and stores the coordinates.
        press(construction, R.id.rccfooting, R.id.rcccolumns, R.id.paints, R.id.next);
        assertEquals(2, pageShown(performa));
        assertEquals("28.6139", doc(PERFORMA, "Performa Details").get("lat"));

        View valuation = page(performa, ValuationFragment.class);
        // One choice in each of the valuation page's radio groups, so that no "Required" toast
        // stops the save.
        press(valuation, R.id.pvc, R.id.aclass, R.id.owner, R.id.residential, R.id.yes);
        set(valuation, R.id.totalplotarea, "200");
        set(valuation, R.id.year, "2005");
        set(valuation, R.id.landrate, "45000");
        set(valuation, R.id.pname, "Sunil Estates");
        set(valuation, R.id.pmobile, "9899988877");
        press(valuation, R.id.next);
        // The last page's next saves everything, marks the job prepared and writes the PDF.
        assertEquals("PDF Generated Successfully", toast());
        Map<String, Object> stored = doc(PERFORMA, "Performa Details");
        // Land rate is stored as a double (45000.0), not as the typed string.
        Map<String, Object> expected = map("refno", "MEO-101", "owner", "Ravi Kumar", "foundations", "RCC Footing", "floors", "Marble",
                "superstructure", "RCC Columns and Beams", "occupiedby", "Owner Occupied", "landrate", 45000.0, "pMobile", "9899988877");
        // Each assertion is named after its field, so a failure says which stored value differs.
        for (String field : expected.keySet())
            assertEquals(field, expected.get(field), stored.get(field));
        assertEquals(true, doc(AppConstants.JOBS_COLLECTION, "F1").get("prepared"));
        // The file is named after the job's reference number.
        String pdf = pdf("MEO-101.pdf");
        for (String line : new String[]{"(Meora Valuers)", "(12 Mall Road, Delhi)", "(Prepared For: State Bank of India)",
                "(Latitude: 28.6139)", "(Foundations: RCC Footing)", "(Roof: RCC Slab)", "(Occupied By: Owner Occupied)",
                "(Within MC Limit: Yes)", "(Land Rate: 45000.0)", "(Property Dealer Mobile: 9899988877)"})
            assertTrue(line, pdf.contains(line));

        // the performa's own menu now gives the PDF from the stored document
        new File(Environment.getExternalStorageDirectory(), "MEO-101.pdf").delete();
        // With the file deleted, the performa's own PDF item rebuilds it from the stored document.
        menu(performa, R.id.pdf);
        assertEquals("PDF Generated Successfully", toast());
        // Equal to the first file byte for byte, so the two ways of making the PDF give the same
        // output.
        assertEquals(pdf, pdf("MEO-101.pdf"));

        // back on the job's details, saving its pay and remarks keeps it prepared
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(job);
        idle();
        click(job, R.id.paymentdetails);
        click(job, R.id.save);
        // Saving pay details does not overwrite the prepared flag written by the performa.
        assertEquals(true, doc(AppConstants.JOBS_COLLECTION, "F1").get("prepared"));
    }

    /** Without storage access the performa asks for it once: a refusal ends there, a grant opens the performa. */
    @Test
    public void performaAsksForStorageOnce() {
        seed();
        // Both storage permissions start out denied, so the document item has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JobDetailsActivity details = jobDetails();
        menu(details, R.id.document);
        assertEquals("Please Grant Permissions", toast());
        // Kept so that it can be compared by identity once the refusal is answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        answer(details, PackageManager.PERMISSION_DENIED);
        // Same request object: after a denial no further request is made until the user taps
        // again.
        assertSame("not asked again", asked, shadowOf(details).getLastRequestedPermission());

        // A fresh tap asks again, and this time the grant opens the performa.
        menu(details, R.id.document);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(details, PackageManager.PERMISSION_GRANTED);
        next(details, PerformaActivity.class);
    }

    /** Answers the storage request that the screen made, as the system's permission dialog does. */
    static void answer(Activity activity, int result) {
        // Robolectric carries a permission request as an activity started for result, with the
        // names in the platform's request extra.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Only the first requested permission is checked, and exactly one result is returned for
        // it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The result intent uses the same extras the system permission screen sends back, so the
        // activity's permission callback runs.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    @Test
    public void eachPageChecksItsFieldsAndStoresNothingUntilThen() throws Exception {
        seed();
        PerformaActivity performa = performa(jobDetails());
        ViewPager pager = performa.findViewById(R.id.viewpager);

        View details = page(performa, DetailsFragment.class);
        // Nothing is filled in; the first required field, Prepared For, gets the error.
        press(details, R.id.next);
        assertEquals("Prepared For is required", error(details, R.id.preparedfor));
        set(details, R.id.preparedfor, "State Bank of India");
        set(details, R.id.address, "5 Park Street, Delhi");
        press(details, R.id.next);
        // With Prepared For and address filled, the next missing field, owner, is reported, and
        // the pager stays on page 0.
        assertEquals("Owner is required", error(details, R.id.owner));
        assertEquals(0, pageShown(performa));

        // Moved by hand, because next on an invalid page never advances.
        pager.setCurrentItem(1);
        idle();
        View construction = page(performa, ConstructionFragment.class);
        set(construction, R.id.latitude, "28.5");
        press(construction, R.id.next);
        // Text fields are checked before spinners: the longitude error comes before any spinner
        // toast.
        assertEquals("Longitude is required", error(construction, R.id.longitude));
        set(construction, R.id.longitude, "77.1");
        press(construction, R.id.next);
        // Spinner problems are reported as toasts, not as field errors.
        assertEquals("Floor is required", toast());
        ((Spinner) construction.findViewById(R.id.floorspinner)).setSelection(2);
        ((Spinner) construction.findViewById(R.id.joineryspinner)).setSelection(2);
        press(construction, R.id.next);
        // Floor and joinery are set, so roof is next; joinery gives no separate message here.
        assertEquals("Roof is required", toast());
        ((Spinner) construction.findViewById(R.id.roofspinner)).setSelection(2);
        // Brickwork fills the foundations group, so the superstructure group is reported next.
        press(construction, R.id.brickwork, R.id.next);
        assertEquals("SuperStructure Required", toast());
        // rccframe fills superstructure, which leaves the whitewash choice missing.
        press(construction, R.id.rccframe, R.id.next);
        assertEquals("WhiteWash Required", toast());
        // None of these failures moved the pager off page 1.
        assertEquals(1, pageShown(performa));

        pager.setCurrentItem(2);
        idle();
        View valuation = page(performa, ValuationFragment.class);
        // Valuation checks run in a fixed order: electrical, sanitary, plot area, occupancy,
        // locality, year, land rate, then dealer mobile.
        press(valuation, R.id.next);
        assertEquals("Electrical Required", toast());
        press(valuation, R.id.surface, R.id.next);
        assertEquals("Sanitary Required", toast());
        press(valuation, R.id.medium, R.id.next);
        assertEquals("Plot Area is required", error(valuation, R.id.totalplotarea));
        set(valuation, R.id.totalplotarea, "150");
        press(valuation, R.id.next);
        assertEquals("Occupied By Required", toast());
        press(valuation, R.id.tenanted, R.id.next);
        assertEquals("Locality Required", toast());
        press(valuation, R.id.commercial, R.id.next);
        assertEquals("Year of Construction is required", error(valuation, R.id.year));
        set(valuation, R.id.year, "1998");
        set(valuation, R.id.landrate, "");
        press(valuation, R.id.next);
        assertEquals("Land Rate is required", error(valuation, R.id.landrate));
        set(valuation, R.id.landrate, "30000");
        set(valuation, R.id.pname, "Sunil Estates");
        press(valuation, R.id.next);
        // Property dealer name alone is not enough; the mobile number is required as well.
        assertEquals("Property Dealer Mobile is required", error(valuation, R.id.pmobile));
        set(valuation, R.id.pmobile, "9899988877");
        ((TextView) valuation.findViewById(R.id.landrate)).setError(null);
        set(valuation, R.id.landrate, ".");
        // The old error is cleared and land rate set to a lone ".", so the error checked next is a
        // fresh one: text that is not a number counts as missing.
        press(valuation, R.id.next);
        assertEquals("Land Rate is required", error(valuation, R.id.landrate));

        // Every failed next stored nothing: no performa document, no prepared flag and no PDF.
        assertEquals(null, doc(PERFORMA, "Performa Details"));
        assertEquals(null, doc(AppConstants.JOBS_COLLECTION, "F1").get("prepared"));
        assertEquals("", pdfs());
    }

    /** The system ends the performa while a page's save is on its way (the user went Home): the saves still end well. */
    @Test
    public void savesEndAfterThePerformaIsGone() throws Exception {
        seed();
        JobDetailsActivity job = jobDetails();
        menu(job, R.id.document);
        // Built from the intent the job screen started, so the test holds an ActivityController
        // and can destroy the performa whenever it wants.
        ActivityController<PerformaActivity> screen = Robolectric.buildActivity(PerformaActivity.class, shadowOf(job).getNextStartedActivity()).setup();
        idle();
        // The construction page is next to page 0, so it exists before the pager moves.
        View construction = page(screen.get(), ConstructionFragment.class);
        set(construction, R.id.latitude, "28.5");
        set(construction, R.id.longitude, "77.1");
        for (int spinner : new int[]{R.id.floorspinner, R.id.joineryspinner, R.id.roofspinner})
            ((Spinner) construction.findViewById(spinner)).setSelection(1);
        press(construction, R.id.rccfooting, R.id.rcccolumns, R.id.paints);
        // Clicked without idling, so the save is still waiting when the activity is destroyed.
        construction.findViewById(R.id.next).performClick();
        screen.pause().stop().destroy();
        // The save finishes after destruction and its value reaches the performa document.
        idle();
        // The typed latitude is stored, because the location button was not used.
        assertEquals("28.5", doc(PERFORMA, "Performa Details").get("lat"));

        menu(job, R.id.document);
        screen = Robolectric.buildActivity(PerformaActivity.class, shadowOf(job).getNextStartedActivity()).setup();
        idle();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        View valuation = page(screen.get(), ValuationFragment.class);
        press(valuation, R.id.pvc, R.id.aclass, R.id.owner, R.id.residential);
        for (int field : new int[]{R.id.totalplotarea, R.id.year, R.id.landrate, R.id.pname, R.id.pmobile})
            set(valuation, field, "2005");
        valuation.findViewById(R.id.next).performClick();
        // Destroyed while the final save and PDF work are still queued.
        screen.pause().stop().destroy();
        idle();
        assertEquals(true, doc(AppConstants.JOBS_COLLECTION, "F1").get("prepared"));
        // The PDF is still written after the activity has gone.
        assertTrue(pdfs().contains("(Land Rate: 2005.0)"));
    }

    @Test
    public void storedRadioLabelsComeBackChecked() {
        seed();
        // A complete stored performa whose radio labels and spinner values differ from the ones
        // the other tests type in, so each can only come from the stored document.
        put(PERFORMA, "Performa Details", map("refno", "MEO-101/A", "owner", "Ravi Kumar", "lat", "28.5", "lng", "77.1",
                "foundations", "Others", "superstructure", "Brickwork", "whitewashpaints", "Plastered and Whitewash",
                "floors", "Cement", "joinery", "Steel", "roof", "Tiles", "electrical", "Open", "sanitary", "AA Class",
                "occupiedby", "Both", "locality", "Agriculture", "withinMCLimit", false, "heights", "14 ft", "unit", "Sq. Feet",
                "building", "Plot", "landrate", 1500.0, "totalareaYards", "90", "pMobile", "9899988877"));
        PerformaActivity performa = performa(jobDetails());

        View details = page(performa, DetailsFragment.class);
        // The stored refno takes the place of the job's own reference number.
        assertEquals("MEO-101/A", texts(details.findViewById(R.id.refno)).trim());
        assertEquals("Ravi Kumar", texts(details.findViewById(R.id.owner)).trim());
        View construction = page(performa, ConstructionFragment.class);
        assertEquals("28.5", texts(construction.findViewById(R.id.latitude)).trim());
        // Stored labels are matched back to their radio buttons by text: "Others" checks
        // R.id.others.
        assertEquals(R.id.others, checked(construction, R.id.foundations));
        assertEquals(R.id.brickwork2, checked(construction, R.id.superstructure));
        assertEquals(R.id.plaster, checked(construction, R.id.whitewash));
        // Spinner selections are restored from the stored strings.
        assertEquals("Cement Steel Tiles", chosen(construction, R.id.floorspinner) + " " + chosen(construction, R.id.joineryspinner)
                + " " + chosen(construction, R.id.roofspinner));

        ((ViewPager) performa.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        View valuation = page(performa, ValuationFragment.class);
        assertEquals(R.id.open, checked(valuation, R.id.electrical));
        assertEquals(R.id.aaclass, checked(valuation, R.id.sanitary));
        assertEquals(R.id.both, checked(valuation, R.id.occupied));
        assertEquals(R.id.agriculture, checked(valuation, R.id.locality));
        // A false withinMCLimit checks the "no" button.
        assertEquals(R.id.no, checked(valuation, R.id.mcLimit));
        assertEquals("14 ft Sq. Feet Plot", chosen(valuation, R.id.heightspiner) + " " + chosen(valuation, R.id.unitspiner)
                + " " + chosen(valuation, R.id.bspiner));
        // The double 1500.0 is shown as Java prints it, with its ".0".
        assertEquals("1500.0", texts(valuation.findViewById(R.id.landrate)).trim());
    }

    /** A helper's view of Ravi's job F1: JobDetailsActivity as the job list opens it. */
    JobDetailsActivity helperView(boolean prepared) {
        // The signed-in employee is now the job's helper rather than its executive, and prepared
        // is set as asked.
        seed("empId", "ravi@meora.in", "helperId", EMAIL, "prepared", prepared);
        // Opens the job screen straight from a JobBean read from Firestore, as the job list does,
        // rather than through the dashboard.
        Intent intent = new Intent(app, JobDetailsActivity.class)
                .putExtra("job", await(FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document("F1").get())
                        .toObject(com.solteto.meoraemp.beans.JobBean.class))
                .putExtra("isEdit", true);
        JobDetailsActivity details = start(JobDetailsActivity.class, intent);
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue("the performa item shows", menu.findItem(R.id.document).isVisible());
        // For a helper the camera item is hidden while the performa item stays visible.
        assertEquals(false, menu.findItem(R.id.camera).isVisible());
        return details;
    }

    @Test
    public void pdfIsRefusedUntilThePerformaIsPrepared() throws Exception {
        seed();
        PerformaActivity performa = performa(jobDetails());
        View details = page(performa, DetailsFragment.class);
        set(details, R.id.preparedfor, "State Bank of India");
        set(details, R.id.address, "5 Park Street, Delhi");
        set(details, R.id.owner, "Ravi Kumar");
        // Only the details page is saved, so the performa document exists but the job is not
        // prepared.
        press(details, R.id.next);
        // The performa's own PDF item checks the job's prepared flag, not whether a document
        // exists.
        menu(performa, R.id.pdf);
        assertEquals("Not Prepared Yet", toast());

        // For a helper the document item gives a PDF rather than the form, and it refuses too
        // while the job is not prepared.
        menu(helperView(false), R.id.document);
        assertEquals("Not Prepared Yet", toast());
        // Neither refusal left a PDF behind.
        assertEquals("", pdfs());
    }

    @Test
    public void preparedJobWithEmptyPerformaStillGivesPdf() throws Exception {
        // A prepared job with no performa document: the helper's document item still writes a
        // report.
        menu(helperView(true), R.id.document);
        assertEquals("PDF Generated Successfully", toast());
        String pdf = pdfs();
        // Missing fields print as empty text, false, or 0.0 for land rate.
        for (String line : new String[]{"(Meora Valuers)", "(Reference No: )", "(Foundations: )", "(Within MC Limit: No)", "(Land Rate: 0.0)", "(Remarks: )"})
            assertTrue(line, pdf.contains(line));
    }
}
