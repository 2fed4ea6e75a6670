/*
 * Robolectric tests of the outstanding-bills screens reached from the Dashboard. They cover the
 * all-bills list with its role tabs, the bank-wise grouping, each bill's option menu, bill
 * generation and e-mailing a prepared bill. Each test first calls staff() to sign in and seed the
 * employees, then job() to seed jobs keyed "f" plus their number. It drives the screens through
 * fromDashboard(), options() and choose(). Rows are read with row() and jobIds(), which scroll
 * each position into view first, and paging is driven by touch events from startDragToEnd().
 * Stored results are checked by reading documents back, such as the BILL document under a job.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.solteto.meoraemp.activities.BankWiseBillsActivity;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.GenerateBillActivity;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.activities.PendingBills;
import com.solteto.meoraemp.beans.JobBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import app.util.AppConstants;

/** The outstanding bills, bank by bank, a job's bill, and e-mailing the bill. */
public class BillsTest extends AppTest {
    /**
     * Both constants are used as the employees' document ids, their firestore_id fields and the
     * jobProcId and typistId values that job() writes. That lets the screens resolve a job's
     * procurer and typist to their stored names and rolls.
     */
    static final String RAVI = "ravi@meora.in", TARA = "tara@meora.in";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). job() adds n of these to a fixed instant, so
     * job n's visit date is n days later and the list's date order follows n.
     */
    static final long DAY = 86_400_000L;

    /** Asha (roll 5, of the given type), Ravi the procurer (type 4, roll 14) and Tara the typist (roll 3). */
    private void staff(long ashaType) {
        // The signed-in employee's document id is EMAIL and its roll is "5". That roll becomes the
        // "05" part of generated bill ids, as in "J1/05/03".
        signIn("firestore_id", EMAIL, "emp_id", "5", "admin_id", "admin1", "empType", ashaType);
        put(AppConstants.ADMINS_COLLECTION, "admin1", map("companyN", "Meora Valuers"));
        // empType 4 marks RAVI as a procurer. His roll "14" turns up as the last part of
        // "J1/09/03/14" when he is a job's helper.
        put(AppConstants.EMPLOYEES_COLLECTION, RAVI, map("empName", "Ravi Kumar", "empType", 4L, "status", 1L, "firestore_id", RAVI, "emp_id", "14"));
        // TARA's roll "3" supplies the "03" in the bill ids of jobs she types.
        put(AppConstants.EMPLOYEES_COLLECTION, TARA, map("empName", "Tara Das", "empType", 2L, "status", 1L, "firestore_id", TARA, "emp_id", "3"));
    }

    /** An outstanding job (status 3) of Asha's, procured by Ravi; a higher n was visited later. */
    private static void job(int n, Object... extra) {
        // The defaults make an outstanding bill: status 3, lock 1, and pay 5000 with 3000
        // received, so a row shows ₹2,000.00 pending. bankName "sbi" shows upper-cased as "SBI".
        Map<String, Object> job = map("job_id", "J" + n, "firestore_id", "f" + n, "status", 3L, "lock", 1L, "empId", EMAIL,
                "jobProcId", RAVI, "typistId", TARA, "empRollno", "5", "jName", "Client " + n, "jPhone", "90000" + n,
                "jEmail", "client" + n + "@mail.in", "bankName", "sbi", "pay", 5000L, "payReceived", 3000L,
                "vDate", new Date(1_700_000_000_000L + n * DAY));
        // The extra pairs are added after the defaults, so they replace them. For example,
        // "status", 1L drops the job from the list, and "vDate", null leaves it without a visit
        // date.
        job.putAll(map(extra));
        // The document id equals the firestore_id field. stored() and the bill path "Jobs/f1/BILL"
        // rely on this.
        put(AppConstants.JOBS_COLLECTION, "f" + n, job);
    }

    /**
     * Reads the job back in its stored form, so screens started directly get the JobBean the
     * stored document maps to.
     */
    private static JobBean stored(String firestoreId) {
        return await(FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(firestoreId).get()).toObject(JobBean.class);
    }

    /**
     * Opens the Dashboard, taps its outstanding-bills button and picks a mode in the two-button
     * dialog, then returns the activity that choice started.
     */
    private <T extends Activity> T fromDashboard(String mode, Class<T> type) {
        Activity dashboard = start(Dashboard.class);
        click(dashboard, R.id.outstandingBills);
        AlertDialog modes = (AlertDialog) dialog();
        // "All Bills" sits on the positive button and "Bank Wise" on the negative one. Any other
        // mode is looked for on the negative button and fails the assertion below.
        int which = mode.equals("All Bills") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        // Checking the label before clicking makes a swap of the two buttons fail here, rather
        // than opening the wrong screen.
        assertEquals(mode, modes.getButton(which).getText().toString());
        modes.getButton(which).performClick();
        // Lets the click's work settle, so the next activity has been started before next() asks
        // for it.
        idle();
        return next(dashboard, type);
    }

    private static RecyclerView bills(Activity activity) {
        return activity.findViewById(R.id.rv_outstandingBills);
    }

    /** The texts of the list's item at the position, scrolled into view. */
    private static String row(RecyclerView list, int position) {
        // A RecyclerView binds only the items in view. Without this scroll and the short idle that
        // lays it out, findViewByPosition would return null for a far position.
        list.scrollToPosition(position);
        idleFor(100);
        return texts(list.getLayoutManager().findViewByPosition(position));
    }

    /** The job ids that the bills list holds, in order. */
    private static String jobIds(Activity activity) {
        // Builds a space-separated string. For an empty list it stays empty and the result is "".
        StringBuilder ids = new StringBuilder();
        RecyclerView list = bills(activity);
        // Takes the second line of each row's text as that row's job id. Expected strings such as
        // "J1 J2" depend on this.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            ids.append(row(list, i).split("\n")[1]).append(' ');
        return ids.toString().trim();
    }

    private static MotionEvent touch(int action, long time, float x, float y) {
        // A one-pointer event at (x, y) in the list's coordinates, with the given time as both
        // down time and event time and no meta state.
        return MotionEvent.obtain(time, time, action, x, y, 0);
    }

    /** A finger's tap on the list's item at the position. */
    private static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // The centre of the item, in the list's own coordinates, since an item's left and top are
        // measured from its parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and the up are 50 ms apart at one point, so the pair reads as a tap rather than
        // a drag or long press, and the view under the finger handles it as a click.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now, x, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, now + 50, x, y));
        idle();
    }

    /** Scrolls near the end of the list, then a finger drags it on to its end. */
    private static void dragToEnd(RecyclerView list) {
        startDragToEnd(list);
        idle();
    }

    /** The same drag, left there: the next page it asks for is still on its way. */
    private static void startDragToEnd(RecyclerView list) {
        // With the last two items in view, the list is near its end before the finger moves, so
        // one drag reaches the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        idleFor(100);
        // The finger starts 5 px above the list's bottom edge. Ten moves of 20 px then carry it
        // 200 px up over 100 ms, and it lifts at 120 ms. Dragging upward scrolls toward the end,
        // which is what makes the list ask for its next page.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now, x, y));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, now + 10 * i, x, y - 20 * i));
        // No idle follows, so the page the drag asked for is still pending when the caller acts
        // next.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, now + 120, x, y - 200));
    }

    /** Taps the bill at the position and returns the options that it offers. */
    private static ListView options(Activity activity, int position) {
        // The row must be laid out before findViewByPosition below can return it.
        row(bills(activity), position);
        bills(activity).getLayoutManager().findViewByPosition(position).findViewById(R.id.linear_layout).performClick();
        // The bill options use the AndroidX AlertDialog, while the mode dialog in fromDashboard()
        // is a platform AlertDialog.
        return ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
    }

    /**
     * Lists each option's text, one per line. The result serves both for exact comparisons and for
     * the failure message in choose().
     */
    private static String labels(ListView options) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            labels.append(options.getAdapter().getItem(i)).append('\n');
        return labels.toString();
    }

    private static void choose(ListView options, String label) {
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            if (label.equals(options.getAdapter().getItem(i).toString())) {
                // performItemClick needs a row view, so the adapter builds a fresh one for
                // position i. The position itself is passed as the id.
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                idle();
                return;
            }
        // Reached only when no option matched; the message names what was offered.
        fail(label + " is not offered:\n" + labels(options));
    }

    @Test
    public void outstandingBillsFromTheDashboard() {
        // A type-1 employee's list opens on the tab of the employee's own jobs, shown first below.
        staff(1);
        // Job 1 carries contact-person details, so "Call Assignee - Mobile" has a number to dial.
        job(1, "contactPersonName", "Mr Rao", "contactPersonMobileNumber", "98111");
        // Job 2 has a prepared bill (billPrepared 2) with its own bill bank, bill person name and
        // bills map, all of which the e-mail reads.
        job(2, "billPrepared", 2L, "bankName", "hdfc", "billBankName", "HDFC Bank", "billPersonName", "Client 2",
                "bills", map("65", "https://files/bill-J2.pdf"));
        // Job 3 is closed (status 1) and must not be listed.
        job(3, "status", 1L);
        PendingBills pending = fromDashboard("All Bills", PendingBills.class);
        assertEquals("As an Executive\nJobs Procured\n", texts(pending.findViewById(R.id.empTypeRecycler)));
        // J3 is absent because of its status. J1 comes before J2 because of their visit dates.
        assertEquals("J1 J2", jobIds(pending));
        String row = row(bills(pending), 0);
        // Pending is pay minus received: 5000 − 3000 = ₹2,000.00. The client name is upper-cased,
        // and the contact person's name and number come from job 1's extra fields.
        for (String seen : new String[]{"J1", "SBI", "JOB PROCURER\nRavi Kumar", "Total Pay: \n₹5,000.00", "Received: \n₹3,000.00",
                "Pending: \n₹2,000.00", "CLIENT 1\n900001", "Mr Rao\n98111"})
            assertTrue(seen + " in\n" + row, row.contains(seen));

        // These six options are common to every bill. Only the last option depends on whether the
        // bill has been prepared.
        String calls = "View Job\nCall Client\nCall Assignee - Mobile\nCall Assignee - Landline\nCall Branch Head - Mobile\n"
                + "Call Branch Head - Landline\n";
        // Job 1 has no billPrepared, so it offers Generate Bill. Job 2, with billPrepared 2,
        // offers Send Email instead.
        assertEquals(calls + "Generate Bill\n", labels(options(pending, 0)));
        assertEquals(calls + "Send Email\n", labels(options(pending, 1)));
        // Opens the dialer with the contact person's mobile: an ACTION_DIAL intent with a tel:
        // Uri, which does not place a call.
        choose(options(pending, 0), "Call Assignee - Mobile");
        Intent dial = shadowOf(pending).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:98111", dial.getDataString());
        // Job 1 has no branch-head number, so a toast says so instead.
        choose(options(pending, 0), "Call Branch Head - Mobile");
        assertEquals("Number not Available", toast());

        // The mail's bank and name come from billBankName and billPersonName, not the job's
        // bankName and jName. Its pdf carries the job's bills map as stored.
        choose(options(pending, 1), "Send Email");
        assertEquals("Message: Mail sent to client2@mail.in", toast());
        Map<?, ?> mail = FirebaseFunctions.sentMails.get(0);
        assertEquals("J2 HDFC Bank Client 2 {65=https://files/bill-J2.pdf}",
                mail.get("jobId") + " " + mail.get("bankName") + " " + mail.get("jobName") + " " + mail.get("pdf"));

        // The job is passed to JobDetailsActivity as a serializable JobBean under "job".
        choose(options(pending, 1), "View Job");
        JobDetailsActivity details = next(pending, JobDetailsActivity.class);
        assertEquals("J2", ((JobBean) details.getIntent().getSerializableExtra("job")).getJob_id());

        // Job 4 is added after the all-bills screen was read, yet the bank-wise screen started
        // next lists it, so that screen loads its data afresh.
        job(4, "bankName", "hdfc");
        BankWiseBillsActivity bankWise = fromDashboard("Bank Wise", BankWiseBillsActivity.class);
        RecyclerView banks = bankWise.findViewById(R.id.empTypeRecycler);
        // There is one tab per bank, upper-cased. The first tab (HDFC) is selected on opening and
        // lists J2 and J4.
        assertEquals("HDFC\nSBI\n", texts(banks));
        assertEquals("J2 J4", jobIds(bankWise));
        assertTrue(row(bills(bankWise), 0).contains("JOB PROCURER\nRavi Kumar"));
        // Tapping the second bank tab swaps the list to SBI's single job.
        tap(banks, 1);
        assertEquals("J1", jobIds(bankWise));
    }

    @Test
    public void billGeneratedForAJobThatAwaitsIt() {
        staff(1);
        job(1, "jAddress", "12 Mall Road");
        // A company account for the form to offer. It shows as bank name, account number and IFSC
        // joined by ", ".
        put("CompanyAccounts", "acc1", map("uid", "acc1", "bankName", "Axis Bank", "bankAccNumber", "9177", "ifsc", "UTIB0001"));
        PendingBills pending = fromDashboard("All Bills", PendingBills.class);
        choose(options(pending, 0), "Generate Bill");
        GenerateBillActivity form = next(pending, GenerateBillActivity.class);
        String shown = texts(form.findViewById(android.R.id.content));
        for (String seen : new String[]{"Job : J1", "CLIENT 1", "12 Mall Road", "SBI", "5000", "Axis Bank, 9177, UTIB0001"})
            assertTrue(seen + " in\n" + shown, shown.contains(seen));

        // A bill value alone is not enough: the bank address is required, and nothing is written
        // until it is filled.
        type(form, R.id.billValue, "5900");
        click(form, R.id.generateBill);
        assertEquals("Bank Address Required", ((TextView) form.findViewById(R.id.bankAddress)).getError().toString());
        assertNull(doc("Jobs/f1/BILL", "BILL"));

        type(form, R.id.bankAddress, "Civil Lines");
        type(form, R.id.construction, "RCC house");
        // Once saved, the form shows a toast and finishes.
        click(form, R.id.generateBill);
        assertEquals("Bill Generated Successfully", toast());
        assertTrue(form.isFinishing());
        Map<String, Object> bill = doc("Jobs/f1/BILL", "BILL");
        // The bill id joins the job id, the employee's roll padded to two digits ("5" → "05") and
        // the typist's roll padded ("3" → "03"). The typed "5900" is stored as the double 5900.0,
        // valuationCharges is the job's pay of 5000, and generatedBy is the signed-in employee.
        assertEquals("J1/05/03 CLIENT 1 SBI Civil Lines 5900.0 5000.0 " + EMAIL,
                bill.get("jobId") + " " + bill.get("billedTo") + " " + bill.get("bankName") + " " + bill.get("bankAddress") + " "
                        + bill.get("billValue") + " " + bill.get("valuationCharges") + " " + bill.get("generatedBy"));
        // linkedBank holds the chosen account's fields, here those of the only account.
        assertEquals("9177", ((Map<?, ?>) bill.get("linkedBank")).get("bankAccNumber"));
    }

    @Test
    public void billEmailedFromJobDetails() {
        staff(1);
        // billPDFString holds the prepared bill's file location, which the mail sends.
        job(1, "billPrepared", 2L, "billPDFString", "https://files/bill-J1.pdf");
        PendingBills pending = fromDashboard("All Bills", PendingBills.class);
        choose(options(pending, 0), "View Job");
        JobDetailsActivity details = next(pending, JobDetailsActivity.class);
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        // The e-mail item shows because job 1 meets every condition that
        // emailItemOnlyForAnOutstandingLockedUnpaidPreparedBill varies.
        assertTrue(menu.findItem(R.id.email).isVisible());
        // Runs the item's handler as a menu tap would.
        menu.performIdentifierAction(R.id.email, 0);
        idle();
        assertEquals("Message: Mail sent to client1@mail.in", toast());
        // From job details, the pdf entry is a one-entry map keyed "65" wrapping billPDFString.
        // That is the same shape the list sends from a job's bills map.
        assertEquals(map("65", "https://files/bill-J1.pdf"), FirebaseFunctions.sentMails.get(0).get("pdf"));

        // a bill whose job has no report or visit date is mailed without a date, from the list and from job details
        job(2, "billPrepared", 2L, "vDate", null);
        // A new list is opened so that it loads job 2. Job 2 is listed first here, so position 0
        // is its row.
        pending = fromDashboard("All Bills", PendingBills.class);
        choose(options(pending, 0), "Send Email");
        assertEquals("Message: Mail sent to client2@mail.in", toast());
        // With no visit date, the mail's vDate is the empty string rather than absent.
        assertEquals("", FirebaseFunctions.sentMails.get(1).get("vDate"));
        choose(options(pending, 0), "View Job");
        ((Toolbar) next(pending, JobDetailsActivity.class).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.email, 0);
        // Idles after the menu action so the mail request has finished before the toast is read.
        idle();
        assertEquals("Message: Mail sent to client2@mail.in", toast());
    }

    @Test
    public void tabsQueryTheJobsOfEachRoleAndType4OpensOnProcured() {
        // Type 4 makes the employee a procurer, whose list opens on the "Jobs Procured" tab at
        // position 1.
        staff(4);
        job(1);
        // J2 is another employee's job procured by the signed-in one. J3 is the same but closed.
        // J4 is procured by TARA and belongs to neither tab.
        job(2, "empId", RAVI, "jobProcId", EMAIL, "bankName", "pnb", "marketValue", "4500000");
        job(3, "empId", RAVI, "jobProcId", EMAIL, "status", 1L);
        job(4, "empId", RAVI, "jobProcId", TARA);
        PendingBills pending = fromDashboard("All Bills", PendingBills.class);
        RecyclerView tabs = pending.findViewById(R.id.empTypeRecycler);
        // The selected tab's text is white, and position 1 is selected before any tap.
        assertEquals(Color.WHITE, ((TextView) tabs.getLayoutManager().findViewByPosition(1).findViewById(R.id.empType)).getCurrentTextColor());
        assertEquals("J2", jobIds(pending));
        // On the procured tab, a row names the job's executive (empId) rather than its procurer.
        assertTrue(row(bills(pending), 0).contains("EXECUTIVE\nRavi Kumar"));
        tap(tabs, 0);
        assertEquals(Color.WHITE, ((TextView) tabs.getLayoutManager().findViewByPosition(0).findViewById(R.id.empType)).getCurrentTextColor());
        assertEquals("J1", jobIds(pending));
        // the row follows the tab: Asha's own job names its procurer, and its missing market value is not J2's
        assertTrue(row(bills(pending), 0).contains("JOB PROCURER\nRavi Kumar"));
        assertEquals("NA", ((TextView) bills(pending).getLayoutManager().findViewByPosition(0).findViewById(R.id.marketValue)).getText().toString());

        BankWiseBillsActivity bankWise = fromDashboard("Bank Wise", BankWiseBillsActivity.class);
        // For a type-4 employee, the bank-wise view covers only the procured jobs. J1, the
        // employee's own SBI job, is absent, so only PNB appears.
        assertEquals("PNB\n", texts(bankWise.findViewById(R.id.empTypeRecycler)));
        assertEquals("J2", jobIds(bankWise));
        assertTrue(row(bills(bankWise), 0).contains("EXECUTIVE\nRavi Kumar"));
    }

    @Test
    public void pagesOfTenFollowTheVisitDateOnEachDrag() {
        staff(1);
        // The jobs are stored from J23 down to J1, the reverse of visit-date order, so the list
        // must sort by vDate to show J1 first.
        for (int n = 23; n >= 1; n--)
            job(n);
        PendingBills pending = fromDashboard("All Bills", PendingBills.class);
        assertEquals("J1 J2 J3 J4 J5 J6 J7 J8 J9 J10", jobIds(pending));
        // Scrolling to the last item without a drag fetches nothing more: the count stays at 10.
        bills(pending).scrollToPosition(9);
        idleFor(100);
        assertEquals(10, bills(pending).getAdapter().getItemCount());
        // One drag loads the next ten, J11 to J20, appended after the first page.
        dragToEnd(bills(pending));
        assertEquals("J1 J2 J3 J4 J5 J6 J7 J8 J9 J10 J11 J12 J13 J14 J15 J16 J17 J18 J19 J20", jobIds(pending));
        // The second drag brings the last three (J21 to J23). The third finds no more and adds
        // nothing, so the count stays at 23 with no repeats.
        dragToEnd(bills(pending));
        dragToEnd(bills(pending));
        assertTrue(jobIds(pending).endsWith(" J19 J20 J21 J22 J23"));
        assertEquals(23, bills(pending).getAdapter().getItemCount());

        // the other tab, tapped while a page of this one is on its way, shows its own jobs alone
        job(24, "empId", RAVI, "jobProcId", EMAIL);
        // J24 is procured by the signed-in employee for RAVI, so it belongs to the second tab
        // only. A fresh screen is opened so that it is loaded.
        PendingBills again = fromDashboard("All Bills", PendingBills.class);
        // The drag leaves a page request of the own-jobs tab pending. tap() then idles, so that
        // page arrives after the tab switch and must not be added to the procured list.
        startDragToEnd(bills(again));
        tap(again.findViewById(R.id.empTypeRecycler), 1);
        assertEquals("J24", jobIds(again));
    }

    private GenerateBillActivity billForm(String firestoreId) {
        // Starts the bill form directly with the stored job under "jobBean", the extra the form
        // reads, skipping the list.
        return start(GenerateBillActivity.class, new Intent(app, GenerateBillActivity.class).putExtra("jobBean", stored(firestoreId)));
    }

    @Test
    public void billIdJoinsTheJobIdWithTwoDigitRollsAndAnOldBillIsEdited() {
        staff(1);
        // Two accounts exist, and the existing bill's linkedBank is the second one.
        put("CompanyAccounts", "acc1", map("uid", "acc1", "bankName", "Axis Bank", "bankAccNumber", "9177", "ifsc", "UTIB0001"));
        Map<String, Object> account = map("uid", "acc2", "bankName", "HDFC Bank", "bankAccNumber", "5521", "ifsc", "HDFC0002");
        put("CompanyAccounts", "acc2", account);
        // The roll "9" pads to "09", and RAVI as helper adds his roll "14" as a fourth part.
        job(1, "empRollno", "9", "helperId", RAVI);
        // An existing BILL document prefills the form.
        put("Jobs/f1/BILL", "BILL", map("billedTo", "Old Name", "bankName", "PNB", "bankAddress", "Mall Road", "construction", "RCC",
                "address", "12 Civil Lines", "billValue", 4100.0, "valuationCharges", 3500.0, "billDate", new GregorianCalendar(2023, Calendar.NOVEMBER, 14).getTime(),
                "linkedBank", account));
        GenerateBillActivity form = billForm("f1");
        // The stored bill fills the fields in order, with the bill date shown as day, short month
        // and year. The text is cut before the company-account section and the job header is
        // removed, so only the prefilled fields are compared.
        assertEquals("Bill Date: 14 Nov 2023\nOld Name\n12 Civil Lines\nPNB\nMall Road\nRCC\n4100.0\n3500.0\n",
                texts(form.findViewById(android.R.id.content)).split("Company account")[0].replace("Job : J1\n", ""));
        // Saving without changes keeps the stored values.
        click(form, R.id.generateBill);
        Map<String, Object> bill = doc("Jobs/f1/BILL", "BILL");
        // "J1/09/03/14" is the job id, the roll "9" padded, TARA's "3" padded and RAVI's "14".
        assertEquals("J1/09/03/14 Old Name 4100.0", bill.get("jobId") + " " + bill.get("billedTo") + " " + bill.get("billValue"));
        assertEquals("the stored account is kept", account, bill.get("linkedBank"));

        // The roll "10" already has two digits. A helperId of "NA" and a typist without an
        // employee document add no parts, so the id is "J2/10".
        job(2, "empRollno", "10", "helperId", "NA", "typistId", "nobody@meora.in");
        form = billForm("f2");
        type(form, R.id.bankAddress, "Mall Road");
        type(form, R.id.construction, "RCC");
        type(form, R.id.address, "4 Park Street");
        // "." is not a number, so the value error shows and no bill is written. The other required
        // fields are filled so that only this error can block the save.
        type(form, R.id.billValue, ".");
        click(form, R.id.generateBill);
        assertEquals("Valid Bill Value Required", ((TextView) form.findViewById(R.id.billValue)).getError().toString());
        assertNull(doc("Jobs/f2/BILL", "BILL"));
        type(form, R.id.billValue, "4100");
        click(form, R.id.generateBill);
        assertEquals("J2/10", doc("Jobs/f2/BILL", "BILL").get("jobId"));
    }

    /** The job details' e-mail item shows for status 3, lock 1, pay not all received and the bill prepared (2). */
    @Test
    public void emailItemOnlyForAnOutstandingLockedUnpaidPreparedBill() {
        staff(1);
        // Case 0 meets every condition. Each later case breaks one: status 1, lock 0, payReceived
        // equal to the pay of 5000, and billPrepared 1.
        Object[][] cases = {{"billPrepared", 2L}, {"billPrepared", 2L, "status", 1L}, {"billPrepared", 2L, "lock", 0L},
                {"billPrepared", 2L, "payReceived", 5000L}, {"billPrepared", 1L}};
        for (int i = 0; i < cases.length; i++) {
            // Job i is stored as "f" + i, so case 0 uses job id J0 and document f0.
            job(i, cases[i]);
            JobDetailsActivity details = start(JobDetailsActivity.class, new Intent(app, JobDetailsActivity.class).putExtra("job", stored("f" + i)));
            Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
            // Arrays.toString puts the failing case in the message, and only i == 0 should show
            // the item.
            assertEquals(Arrays.toString(cases[i]), i == 0, menu.findItem(R.id.email).isVisible());
        }
    }
}
