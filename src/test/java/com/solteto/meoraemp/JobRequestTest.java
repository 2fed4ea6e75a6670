/*
 * Drives the job-request screens under Robolectric: the Dashboard's add-job form, its searchable
 * bank list, the bank form that list can open, and the requested-jobs list filtered by status and
 * date. Each test seeds Firestore documents through helpers, starts the Dashboard signed in,
 * follows each click to the activity it starts, and checks field text, field errors, toasts and
 * the stored documents. Contact picking is answered by the local Contacts provider, which must be
 * registered before pickContact inserts into it. The bank helpers share whatever dialog is
 * showing, so banks must open the list before tapBank reads from it.
 */
package com.solteto.meoraemp;

import static com.solteto.meoraemp.JobsTest.cards;
import static com.solteto.meoraemp.JobsTest.daysAgo;
import static com.solteto.meoraemp.JobsTest.pickDate;
import static com.solteto.meoraemp.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.activities.AddBankActivity;
import com.solteto.meoraemp.activities.AddJobActivity;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.ViewRequestedJobs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppConstants;
import app.util.ProgressHelper;

/** A job request from the Dashboard, the bank form, and the requests by status. */
public class JobRequestTest extends AppTest {

    /** The phone's contacts: the picker answers with a row that a test made here. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every provider instance because it is static. A row's index in this list is
         * the id at the end of the URI that insert returns, and query reads the row back by that
         * id. Nothing shown clears it, so ids keep growing across tests in the same process.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Gives no MIME type and reports no rows changed for deletes and updates.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * The id is the new row's index: the first contact gets id 0 and the second gets id 1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        /**
         * Projection, selection and order are ignored. The cursor always has exactly one row, with
         * the number and display name of the row at the URI's id. A URI with no numeric id, or an
         * id past the end of the list, throws.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME });
            ContentValues row = rows.get((int) ContentUris.parseId(uri));
            // The values are returned exactly as inserted, so spaces or a country code in the
            // number reach the form unchanged.
            cursor.addRow(new Object[] { row.get(Phone.NUMBER), row.get(Phone.DISPLAY_NAME) });
            return cursor;
        }
    }

    /**
     * firestore_id repeats the document id, and the second landline is fixed. The tests show that
     * activate 1 lists the bank and 0 keeps it out of the bank list.
     */
    static void bank(String id, String name, String address, String email, String landline, long activate) {
        put(AppConstants.BANKS_COLLECTION, id, map("firestore_id", id, "bank_name", name, "bank_address", address,
                "bank_email", email, "landline", landline, "landline1", "0114444444", "activate", activate));
    }

    /**
     * Signs in with both an admin id and an employee id, then seeds the admin's company and three
     * banks. b1 is complete and active. b2 is active, but its 5-digit landline makes it count as
     * incomplete. b3 is inactive.
     */
    Dashboard dashboard() {
        signIn("admin_id", "admin1", "emp_id", "E-07");
        put(AppConstants.ADMINS_COLLECTION, "admin1", map("companyN", "Meora Valuers"));
        bank("b1", "STATE BANK", "CIVIL LINES", "branch@sbi.co.in", "0112345678", 1L);
        bank("b2", "PUNJAB BANK", "KAROL BAGH", "pnb@pnb.co.in", "12345", 1L);
        bank("b3", "OLD BANK", "CIVIL LINES", "old@bank.in", "0113333333", 0L);
        return start(Dashboard.class);
    }

    /**
     * Returns the activity that the Dashboard's addJob click started.
     */
    AddJobActivity addJob() {
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.addJob);
        return next(dashboard, AddJobActivity.class);
    }

    /**
     * Blocks until the whole RequestedJobs collection has been read. The order of the results is
     * not fixed, so callers either take the only document or sort.
     */
    static List<DocumentSnapshot> requests() {
        return await(FirebaseFirestore.getInstance().collection("RequestedJobs").get()).getDocuments();
    }

    /** Opens the bank list and searches it; returns the banks that it shows. */
    static String banks(AddJobActivity form, String search) {
        // The search text goes into the dialog's own searchJob field, and idle lets the filter run
        // before the cards are read. The result has one leading space per card, for example "
        // PUNJAB BANK STATE BANK". The dialog stays open so that tapBank can use it.
        click(form, R.id.spinbank);
        ((TextView) dialog().findViewById(R.id.searchJob)).setText(search);
        idle();
        return cards(dialog().findViewById(R.id.recyclerview), R.id.libankname);
    }

    static void tapBank(int position) {
        RecyclerView list = dialog().findViewById(R.id.recyclerview);
        // The view holder exists only for a card that has been laid out, so it is null for a
        // position that is off screen.
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the list, so this point is the centre of the card in the
        // coordinates the list's touch dispatch expects.
        float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down/up pair is sent instead of performClick, so the list's own touch handling
        // decides which card is tapped. The up event comes 50 ms later, well short of the
        // long-press timeout.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Hands the bank form's result back to the job form, as the system does when it finishes. */
    static void handBack(AddJobActivity form, AddBankActivity bankForm) {
        // The bank form must already have called finish. receiveResult matches the result to the
        // request by the bank form's starting intent and delivers it to the job form.
        assertTrue(bankForm.isFinishing());
        shadowOf(form).receiveResult(bankForm.getIntent(), shadowOf(bankForm).getResultCode(), shadowOf(bankForm).getResultIntent());
        idle();
    }

    /**
     * Inserts the contact, clicks the pick button, checks that a pick intent was started, and
     * answers it with RESULT_OK and the new row's URI. The form's query therefore reads back
     * exactly this number and name.
     */
    static void pickContact(AddJobActivity form, int button, String number, String name) {
        ContentValues contact = new ContentValues();
        contact.put(Phone.NUMBER, number);
        contact.put(Phone.DISPLAY_NAME, name);
        Uri uri = form.getContentResolver().insert(Phone.CONTENT_URI, contact);
        click(form, button);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Null when the view has no error set.
     */
    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    @Test
    public void jobRequestIsAddedWithPickedContactsAndBank() {
        // Registers Contacts under the contacts authority, so inserts and queries on
        // Phone.CONTENT_URI reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddJobActivity form = addJob();
        type(form, R.id.fName, "anita");
        type(form, R.id.lName, "rao");
        type(form, R.id.txtcphn, "9811111111");
        type(form, R.id.txtcemail, "anita@example.com");
        type(form, R.id.txtcadd, "4 park street");
        type(form, R.id.txtrem, "Behind the temple");
        pickContact(form, R.id.personMobilePickContact, "+91 98765 43210", "Mohan Lal");
        pickContact(form, R.id.personMobile1PickContact, "9123456780", "Sita Devi");
        // A picked number lands as ten digits, for example "+91 98765 43210" becomes 9876543210.
        // Names stay as picked on screen and are uppercased only when stored.
        assertEquals("9876543210 Mohan Lal 9123456780 Sita Devi", text(form, R.id.personMobile) + " " + text(form, R.id.personName)
                + " " + text(form, R.id.personMobile1) + " " + text(form, R.id.personName1));

        // The bank list: active banks by name, searched by name or address in any case.
        assertEquals(" PUNJAB BANK STATE BANK", banks(form, ""));
        // Closes the first list so the next search opens a fresh one.
        dialog().dismiss();
        // "Civil" matches the address CIVIL LINES. OLD BANK shares that address but is inactive,
        // so only STATE BANK shows.
        assertEquals(" STATE BANK", banks(form, "Civil"));
        tapBank(0);
        // A pick fills the field with the bank's name and address, joined by a space.
        assertEquals("STATE BANK CIVIL LINES", text(form, R.id.spinbank));

        // imageView1 saves the form, and a successful save clears it.
        click(form, R.id.imageView1);
        assertEquals("Job Added Successfully", toast());
        assertEquals("", text(form, R.id.fName));
        // The stored request uppercases and joins the first and last names, starts at status 0,
        // takes bankId from the picked card, builds jobAddedBy from the employee's name and emp
        // id, and sets admin_id to the signed-in uid.
        Map<String, Object> request = requests().get(0).getData();
        assertEquals("ANITA RAO", request.get("jName"));
        assertEquals(0L, request.get("status"));
        assertEquals("b1", request.get("bankId"));
        assertEquals("9876543210", request.get("contactPersonMobileNumber"));
        assertEquals("SITA DEVI", request.get("contactPersonName1"));
        assertEquals("Asha Verma E-07", request.get("jobAddedBy"));
        assertEquals(FirebaseAuth.getInstance().getUid(), request.get("admin_id"));

        // The cleared form takes a new request: every bank is offered again, and one is to be picked anew.
        assertEquals(" PUNJAB BANK STATE BANK", banks(form, ""));
        // Closes the list so that typing reaches the form.
        dialog().dismiss();
        // Pairs of view id and text, typed in turn. The bank field gets exactly the text a pick
        // would show.
        Object[] next = { R.id.fName, "vikas", R.id.lName, "jain", R.id.txtcphn, "9822222222", R.id.txtcadd, "9 ring road",
                R.id.personName, "Mohan", R.id.personName1, "Sita", R.id.personMobile, "9876543210", R.id.personMobile1, "9123456780",
                R.id.spinbank, "STATE BANK CIVIL LINES" };
        for (int i = 0; i < next.length; i += 2)
            type(form, (Integer) next[i], (String) next[i + 1]);
        // Typed bank text is not accepted. The earlier pick was cleared along with the form, so
        // the save is refused until a bank is tapped from the list again.
        click(form, R.id.imageView1);
        assertEquals("Please Enter Banks among the list only", error(form, R.id.spinbank).toString());
        // The lower-case search still matches STATE BANK, which is then the first card.
        banks(form, "state");
        tapBank(0);
        click(form, R.id.imageView1);
        List<String> names = new ArrayList<>();
        for (DocumentSnapshot stored : requests())
            names.add(stored.getString("jName") + " " + stored.getString("bankId"));
        // Sorts by natural order because the stored order of the requests is not fixed.
        names.sort(null);
        assertEquals("[ANITA RAO b1, VIKAS JAIN b1]", names.toString());
    }

    @Test
    public void jobFormRefusesMissingAndMalformedFields() {
        AddJobActivity form = addJob();
        // On an empty form, every required field gets the same message. Landline and email are
        // optional while empty, and the bank is always required.
        click(form, R.id.imageView1);
        for (int id : new int[] { R.id.fName, R.id.lName, R.id.txtcphn, R.id.txtcadd, R.id.personName, R.id.personName1,
                R.id.personMobile, R.id.personMobile1 })
            assertEquals("Please Enter the field", error(form, id).toString());
        assertNull(error(form, R.id.landline));
        assertNull(error(form, R.id.txtcemail));
        assertEquals("Please Enter Banks among the list only", error(form, R.id.spinbank).toString());

        // Every field is filled, but some are malformed: a 9-digit contact mobile, a 5-digit
        // landline, an incomplete email, and a bank that was typed rather than picked.
        Object[] fields = { R.id.fName, "ANITA", R.id.lName, "RAO", R.id.txtcphn, "9811111111", R.id.txtcadd, "4 PARK STREET",
                R.id.personName, "MOHAN", R.id.personName1, "SITA", R.id.personMobile, "987654321", R.id.personMobile1, "9123456780",
                R.id.landline, "12345", R.id.landline1, "0114444444", R.id.txtcemail, "anita@", R.id.spinbank, "STATE BANK" };
        for (int i = 0; i < fields.length; i += 2) {
            type(form, (Integer) fields[i], (String) fields[i + 1]);
            ((TextView) form.findViewById((Integer) fields[i])).setError(null);
        }
        click(form, R.id.imageView1);
        // A short number gets the same message as an empty field. The 10-digit mobile and landline
        // pass.
        assertEquals("Please Enter the field", error(form, R.id.personMobile).toString());
        assertEquals("Please Enter the field", error(form, R.id.landline).toString());
        assertEquals("Please Enter Valid Email Id", error(form, R.id.txtcemail).toString());
        assertEquals("Please Enter Banks among the list only", error(form, R.id.spinbank).toString());
        assertNull(error(form, R.id.personMobile1));
        assertNull(error(form, R.id.landline1));
        // Nothing is stored while any check fails.
        assertTrue(requests().isEmpty());
    }

    @Test
    public void newBankGetsTheNextNumberAndIsSavedByTheJobForm() {
        // Presets the bank counter to 41. Adding a bank should move it to 42 and use 42 as the new
        // bank's id.
        put(AppConstants.BANKS_COLLECTION, AppConstants.BANK_COUNTER, map(AppConstants.BANK_COUNTER, 41L));
        AddJobActivity form = addJob();
        // From the job form, the fab opens the bank form in add mode.
        click(form, R.id.fab);
        AddBankActivity bankForm = next(form, AddBankActivity.class);
        assertEquals("Add Bank", text(bankForm, R.id.txtTitle));
        type(bankForm, R.id.bankname, "Canara Bank");
        type(bankForm, R.id.bankadd, "Lajpat Nagar");
        type(bankForm, R.id.bankemail, "lajpat@canarabank.com");
        type(bankForm, R.id.landline, "0115555555");
        type(bankForm, R.id.landline1, "0116666666");
        click(bankForm, R.id.bankbutton);
        // The counter has already moved on by one when the save completes.
        assertEquals(42L, doc(AppConstants.BANKS_COLLECTION, AppConstants.BANK_COUNTER).get(AppConstants.BANK_COUNTER));

        // Handing back the result makes the job form reopen the bank list, now including the new
        // bank in name order.
        handBack(form, bankForm);
        assertEquals("Bank List Updated", toast());
        assertEquals(" CANARA BANK PUNJAB BANK STATE BANK", cards(dialog().findViewById(R.id.recyclerview), R.id.libankname));
        Map<String, Object> stored = await(FirebaseFirestore.getInstance().collection(AppConstants.BANKS_COLLECTION)
                .whereEqualTo("bank_name", "CANARA BANK").get()).getDocuments().get(0).getData();
        // bank_id is stored as the string form of the new counter value. The email is uppercased,
        // and the new bank is active.
        assertEquals("42", stored.get("bank_id"));
        assertEquals("LAJPAT@CANARABANK.COM", stored.get("bank_email"));
        assertEquals(1L, stored.get("activate"));
    }

    /** A bank counter that can't be read, created or moved on is told, and the bank form stays open to try again. */
    @Test
    public void bankFormTellsWhenTheCounterFails() {
        AddJobActivity form = addJob();
        click(form, R.id.fab);
        AddBankActivity bankForm = next(form, AddBankActivity.class);
        type(bankForm, R.id.bankname, "Canara Bank");
        type(bankForm, R.id.bankadd, "Lajpat Nagar");
        type(bankForm, R.id.bankemail, "lajpat@canarabank.com");
        type(bankForm, R.id.landline, "0115555555");
        type(bankForm, R.id.landline1, "0116666666");
        // With Banks denied, the counter read fails with PERMISSION_DENIED. The toast names the
        // counter's path, and ProgressHelper.dialog is left null.
        FirebaseFirestore.denied.add(AppConstants.BANKS_COLLECTION);
        click(bankForm, R.id.bankbutton);
        assertEquals("Error : PERMISSION_DENIED: Banks/bankCounter", toast());
        assertNull(ProgressHelper.dialog);

        // the counter is read, then the connection drops before it is written: first while it is
        // missing, then once it exists
        for (int i = 0; i < 2; i++) {
            // Each pass starts allowed so the click's read can succeed, then denies the collection
            // before idle runs the write. On the first pass the counter is missing, so creating it
            // fails; on the second pass it exists at 41, so moving it on fails.
            FirebaseFirestore.denied.clear();
            if (i == 1)
                put(AppConstants.BANKS_COLLECTION, AppConstants.BANK_COUNTER, map(AppConstants.BANK_COUNTER, 41L));
            ShadowToast.reset();
            // performClick is used, with the denial added only afterwards and before idle, so the
            // failure falls between the read and the write.
            bankForm.findViewById(R.id.bankbutton).performClick();
            FirebaseFirestore.denied.add(AppConstants.BANKS_COLLECTION);
            idle();
            assertEquals("Error : PERMISSION_DENIED: Banks/bankCounter", toast());
            assertNull(ProgressHelper.dialog);
        }
        // No failure finished the form, so the user can try again.
        assertFalse(bankForm.isFinishing());
    }

    /** A bank without a 10-digit landline opens the bank form; its checks run in order, first failure marked. */
    @Test
    public void incompleteBankIsUpdatedThroughTheCheckedBankForm() {
        // Searching "punjab" shows only b2, whose landline has just 5 digits.
        AddJobActivity form = addJob();
        assertEquals(" PUNJAB BANK", banks(form, "punjab"));
        // Tapping an incomplete bank shows a toast, leaves the bank field empty, and opens the
        // bank form in update mode with the bank's values filled in.
        tapBank(0);
        assertEquals("Please Update Bank First", toast());
        assertEquals("", text(form, R.id.spinbank));
        AddBankActivity bankForm = next(form, AddBankActivity.class);
        assertEquals("Update Bank PUNJAB BANK 12345", text(bankForm, R.id.txtTitle) + " " + text(bankForm, R.id.bankname) + " "
                + text(bankForm, R.id.landline));

        // Fields in the order the form checks them. Each bad value fails its own check, and each
        // good value passes it.
        int[] order = { R.id.bankname, R.id.bankemail, R.id.landline, R.id.landline1, R.id.landline2, R.id.bankadd };
        String[] bad = { "", "pnb@", "12345", "0114", "0117", "" };
        String[] good = { "PUNJAB BANK", "pnb@pnb.co.in", "0112222222", "0114444444", "0117777777", "KAROL BAGH" };
        for (int i = 0; i < order.length; i++)
            type(bankForm, order[i], bad[i]);
        // Each pass clears all errors, saves, asserts that only field i is marked, then fixes
        // field i. The first failure therefore moves one field along each time. For example, on
        // the third pass the name and email are already good, so only the 12345 landline is
        // marked.
        for (int i = 0; i < order.length; i++) {
            for (int id : order)
                ((TextView) bankForm.findViewById(id)).setError(null);
            click(bankForm, R.id.bankbutton);
            for (int j = 0; j < order.length; j++)
                assertEquals(j == i, error(bankForm, order[j]) != null);
            type(bankForm, order[i], good[i]);
        }
        // Every save so far failed a check, so the form is still open.
        assertFalse(bankForm.isFinishing());
        // With all fields good, the save finishes the form.
        click(bankForm, R.id.bankbutton);
        handBack(form, bankForm);
        assertEquals("Bank List Updated", toast());
        // The update keeps document id b2, writes the new landline, and records the signed-in
        // email in updatedBy.
        Map<String, Object> stored = doc(AppConstants.BANKS_COLLECTION, "b2");
        assertEquals("0112222222", stored.get("landline"));
        assertEquals(EMAIL, stored.get("updatedBy"));

        tapBank(0);
        // b2 is now complete, so picking it fills the field with its name and address.
        assertEquals("PUNJAB BANK KAROL BAGH", text(form, R.id.spinbank));
    }

    @Test
    public void requestsByStatusAndDateOpenForEditing() {
        Dashboard dashboard = dashboard();
        String uid = FirebaseAuth.getInstance().getUid();
        // Each row is id, name, status, admin_id and jDate. q5 belongs to another admin and never
        // shows. The default range takes the requests from 3 and 10 days ago but not those from 40
        // or 45 days ago.
        Object[][] requests = { { "q1", "ANIL", 0L, uid, daysAgo(3) }, { "q2", "BINA", 0L, uid, daysAgo(10) },
                { "q3", "CHETAN", 1L, uid, daysAgo(1) }, { "q4", "DEV", 2L, uid, daysAgo(1) }, { "q5", "EKTA", 0L, "someone-else", daysAgo(1) },
                { "q6", "FARAH", 0L, uid, daysAgo(40) }, { "q7", "GITA", 0L, uid, dayAt(45, 0, 1) } };
        // Each request gets the full set of fields so that the edit form can fill itself.
        for (Object[] r : requests)
            put("RequestedJobs", (String) r[0], map("firestore_id", r[0], "jName", r[1], "fName", r[1], "lName", "RAO", "status", r[2],
                    "admin_id", r[3], "jDate", r[4], "jdOpenRemarks", "", "bankId", "b1", "jPhone", "9811111111",
                    "jAddress", "1 RING ROAD", "contactPersonName", "MOHAN", "contactPersonMobileNumber", "9876543210",
                    "contactPersonName1", "SITA", "contactPersonMobileNumber1", "9123456780"));
        click(dashboard, R.id.viewJobs);
        ViewRequestedJobs view = next(dashboard, ViewRequestedJobs.class);
        RecyclerView chips = view.findViewById(R.id.statusRecycler), list = view.findViewById(R.id.requestedJobsRecycler);
        // One chip for each of status 0, 1 and 2.
        assertEquals(" Added Accepted Rejected", cards(chips, R.id.status));
        assertEquals("Total: 2 ANIL BINA", text(view, R.id.total) + cards(list, R.id.name));
        // Tapping a chip lists only that status and updates the total.
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Total: 1 CHETAN", text(view, R.id.total) + cards(list, R.id.name));
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("Total: 1 DEV", text(view, R.id.total) + cards(list, R.id.name));
        // A rejected request has no colour of its own, whatever the card showed before.
        assertEquals(ContextCompat.getColor(app, R.color.white),
                ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        // Back on Added, with the start date moved to 45 days ago. GITA, one minute into that day,
        // is included.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickDate(view, R.id.fromDate, daysAgo(45));
        click(view, R.id.submit);
        // The picked day counts from its start.
        assertEquals("Total: 4 ANIL BINA FARAH GITA", text(view, R.id.total) + cards(list, R.id.name));
        // The card's colour: open, then 7 and 15 days old.
        int[] colours = { R.color.openJobs, R.color.criticalJobs, R.color.mostCriticalJobs };
        // Goes from the last card to the first so that scrolling lays each card out. In list
        // order, 3, 10 and 40 days old map to openJobs, criticalJobs and mostCriticalJobs.
        for (int i = 2; i >= 0; i--) {
            list.scrollToPosition(i);
            idle();
            assertEquals(ContextCompat.getColor(app, colours[i]),
                    ((ColorDrawable) list.findViewHolderForAdapterPosition(i).itemView.getBackground()).getColor());
        }
        // A reload that fails leaves no rows on screen either.
        FirebaseFirestore.denied.add("RequestedJobs");
        // The reload fails while RequestedJobs is denied.
        click(view, R.id.submit);
        assertEquals("Some Error Please Try Again Later", toast());
        assertEquals("Total: 0", text(view, R.id.total));
        assertEquals(0, list.getChildCount());
        // Allowing the collection again and reloading fills the list before a card is opened.
        FirebaseFirestore.denied.clear();
        click(view, R.id.submit);
        // Tapping a card opens the edit form and finishes the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddJobActivity form = next(view, AddJobActivity.class);
        assertTrue(view.isFinishing());
        // The form is filled from the stored request, with the bank looked up from bankId b1 and
        // shown as name and address.
        assertEquals("ANIL RAO 1 RING ROAD STATE BANK CIVIL LINES", text(form, R.id.fName) + " " + text(form, R.id.lName) + " "
                + text(form, R.id.txtcadd) + " " + text(form, R.id.spinbank));
        type(form, R.id.txtcadd, "7 Mall Road");
        // A bank added meanwhile leaves the edit as it is.
        bank("b4", "CANARA BANK", "LAJPAT NAGAR", "lajpat@canarabank.com", "0115555555", 1L);
        assertEquals("7 Mall Road", text(form, R.id.txtcadd));
        // The save updates q1 in place: the address is uppercased, untouched fields are kept, and
        // the count stays at 7.
        click(form, R.id.imageView1);
        assertEquals("Job Updated Successfully", toast());
        Map<String, Object> stored = doc("RequestedJobs", "q1");
        assertEquals("7 MALL ROAD", stored.get("jAddress"));
        assertEquals("SITA", stored.get("contactPersonName1"));
        assertEquals(7, requests().size());
    }
}
