/*
 * Tests the job details screen reached by clicking the first job card on the Dashboard, against
 * Firestore data seeded before each test. Each test seeds a job and its linked records, signs in,
 * opens the screen, then drives its edit panels (job, payment, branch bank, company account, admin
 * message) and reads the stored documents back to check what was written or refused. Reads of
 * paths listed in FirebaseFirestore.denied fail with PERMISSION_DENIED. Toasts and field errors
 * show how the screen rejects bad input.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.JobDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Job details from a Dashboard job card, its edits and their checks. */
public class JobDetailsTest extends AppTest {

    /** An open job of the signed-in employee, with its branch bank, the admin and a company account. */
    static void seedJob(Object... extra) {
        // Whole numbers are Longs because Firestore hands integers back as Long; the later asserts
        // compare against 2L, 6500L and 5000L for the same reason.
        Map<String, Object> job = map("firestore_id", "J1", "job_id", "MEO-101", "jName", "RAVI KUMAR", "fName", "Ravi",
                "lName", "Kumar", "jPhone", "9811122233", "jEmail", "ravi@example.com", "jAddress", "12 Mall Road",
                "jDate", new Date(), "empId", EMAIL, "status", 0L, "lock", 0L, "bankId", "B1", "admin_id", "A1",
                "pay", 5000L, "certificates", 1L, "contactPersonMobileNumber", "9811100000",
                "contactPersonMobileNumber1", "9811100001", "jobType", 1L);
        // Extra pairs are applied after the defaults, so seedJob("bankId", "B2") points the job at
        // a bank that is never seeded.
        job.putAll(map(extra));
        put("Jobs", "J1", job);
        put("Banks", "B1", map("firestore_id", "B1", "bank_name", "SBI MALL ROAD", "bank_email", "MALLROAD@SBI.CO.IN",
                "landline", "0112345678", "landline1", "0112345679", "bank_address", "MALL ROAD, DELHI"));
        put("Admin", "A1", map("companyN", "Meora Valuers"));
        // Only one account is seeded, yet the spinner counts 2, so position 0 is not an account:
        // selecting 1 picks C1, and saving at 0 gets the "select company account first" toast.
        put("CompanyAccounts", "C1", map("name", "Meora Current", "accountNumber", "111222333", "bankName", "HDFC"));
    }

    /** The signed-in employee's Dashboard, its open job card clicked, then job details. */
    static JobDetailsActivity openJob() {
        // The seeded job must be the Dashboard's first row, since only child 0 of the list is
        // clicked.
        Dashboard dashboard = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        ((RecyclerView) dashboard.findViewById(R.id.jobsView)).getChildAt(0).findViewById(R.id.jobcard).performClick();
        return next(dashboard, JobDetailsActivity.class);
    }

    /**
     * Blocks on the query and returns each document's data; an empty collection gives an empty
     * list, which the message check relies on.
     */
    static List<Map<String, Object>> docs(String path) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DocumentSnapshot d : await(FirebaseFirestore.getInstance().collection(path).get()).getDocuments())
            out.add(d.getData());
        return out;
    }

    /**
     * Both dialogs and activities can be searched for a view; any other object throws
     * ClassCastException.
     */
    static TextView field(Object screen, int id) {
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field with no error fails
     * the assert instead of throwing.
     */
    static String error(Object screen, int id) {
        return String.valueOf(field(screen, id).getError());
    }

    @Test
    public void showsAndEditsTheJob() {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        String screen = texts(details.getWindow().getDecorView());
        // The expected text is the visible texts in screen order, one per line, so the check also
        // fixes their order.
        assertTrue(screen, screen.contains("MEO-101\nRAVI\nKUMAR\nDirect\nIndirect\n9811122233\nravi@example.com\n12 Mall Road\n"));
        assertTrue(screen, screen.contains("SBI MALL ROAD\n0112345678\n0112345679\nMALLROAD@SBI.CO.IN\nMALL ROAD, DELHI\n"));
        Spinner accounts = details.findViewById(R.id.companyBankAccount);
        assertEquals(2, accounts.getCount());

        click(details, R.id.edit);
        type(details, R.id.fName, "Ravinder");
        type(details, R.id.contactPersonMobile, "9822233344");
        type(details, R.id.certificates, "2");
        click(details, R.id.savejob);
        Map<String, Object> job = doc("Jobs", "J1");
        // Only the first name was typed, yet jName becomes "RAVINDER KUMAR": the full name is
        // rebuilt from first and last name in upper case.
        assertEquals("RAVINDER KUMAR", job.get("jName"));
        assertEquals("9822233344", job.get("contactPersonMobileNumber"));
        assertEquals(2L, job.get("certificates"));
        assertEquals("B1", job.get("bankId"));
        // After a save the fields are locked again until edit is clicked.
        assertFalse(details.findViewById(R.id.fName).isEnabled());

        click(details, R.id.paymentdetails);
        type(details, R.id.pay, "6500");
        type(details, R.id.jobRemarks, "Half paid in cash");
        click(details, R.id.save);
        job = doc("Jobs", "J1");
        assertEquals(6500L, job.get("pay"));
        // The remarks typed into jobRemarks are stored under jdRemarks.
        assertEquals("Half paid in cash", job.get("jdRemarks"));

        click(details, R.id.bankDetails);
        type(details, R.id.bankLanline, "0119998887");
        type(details, R.id.bankEmail, "branch@sbi.co.in");
        click(details, R.id.saveBank);
        Map<String, Object> bank = doc("Banks", "B1");
        assertEquals("0119998887", bank.get("landline"));
        // The email is stored in upper case, and updatedBy records the signed-in email.
        assertEquals("BRANCH@SBI.CO.IN", bank.get("bank_email"));
        assertEquals(EMAIL, bank.get("updatedBy"));

        click(details, R.id.companyBankDetails);
        accounts.setSelection(1);
        // Idling lets the spinner's selection callback run before the save reads it.
        idle();
        click(details, R.id.saveCompanyBank);
        assertEquals("111222333", ((Map<?, ?>) doc("Jobs", "J1").get("companyBankAccount")).get("accountNumber"));
        assertFalse(accounts.isEnabled());

        click(details, R.id.messageAdmin);
        Dialog message = dialog();
        field(message, R.id.message).setText("Client asks for a revisit");
        message.findViewById(R.id.send).performClick();
        idle();
        Map<String, Object> reminder = docs("Reminders").get(0);
        assertEquals("Client asks for a revisit", reminder.get("description"));
        assertEquals(EMAIL, reminder.get("senderEmail"));
        // The sender's name and email are those of the signed-in user, not of the job's client.
        assertEquals("Asha Verma", reminder.get("senderName"));
        assertEquals("MEO-101", ((Map<?, ?>) reminder.get("jobBean")).get("job_id"));
        assertEquals(0L, reminder.get("status"));
        assertEquals("Notification Sent", toast());

        click(details, R.id.call);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the client's jPhone, not a contact person's number.
        assertEquals("tel:9811122233", dial.getDataString());
    }

    @Test
    public void jobEditsNeedTenDigitNumbersAndWholeCounts() {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.edit);
        // Five digits are not a valid mobile; ten are needed.
        type(details, R.id.contactPersonMobile, "98222");
        click(details, R.id.savejob);
        assertEquals("Valid Mobile Number Required", error(details, R.id.contactPersonMobile));
        type(details, R.id.contactPersonMobile, "9822233344");
        type(details, R.id.landline, "01123");
        click(details, R.id.savejob);
        assertEquals("Valid Landline Number Required", error(details, R.id.landline));
        // An empty landline passes, but an empty second mobile does not: the landline is optional,
        // the second mobile is not.
        type(details, R.id.landline, "");
        type(details, R.id.contactPersonMobile1, "");
        click(details, R.id.savejob);
        assertEquals("Valid Mobile Number Required", error(details, R.id.contactPersonMobile1));
        type(details, R.id.contactPersonMobile1, "9822233355");
        // A non-numeric count fails parsing: the save shows a toast, the progress dialog is
        // closed, nothing is written and the save button stays for a retry.
        type(details, R.id.estimates, "two");
        click(details, R.id.savejob);
        assertEquals("Invalid Values", toast());
        assertFalse("the progress dialog is gone", dialog().isShowing());
        assertEquals("9811100000", doc("Jobs", "J1").get("contactPersonMobileNumber"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.savejob).getVisibility());

        // The pay, too, must be a whole number.
        ShadowToast.reset();
        click(details, R.id.paymentdetails);
        // An empty pay fails like a non-numeric count and leaves the stored 5000 as it was.
        type(details, R.id.pay, "");
        click(details, R.id.save);
        assertEquals("Invalid Values", toast());
        assertFalse(dialog().isShowing());
        assertEquals(5000L, doc("Jobs", "J1").get("pay"));
    }

    /** A branch bank that is not there, and company accounts that can't be read, are told of. */
    @Test
    public void missingBankAndUnreadableAccountsAreToldOf() {
        seedJob("bankId", "B2");
        signIn("admin_id", "A1");
        // Accounts are refused before the screen opens, so its read on opening fails; the job
        // itself still loads, as the job id check shows.
        FirebaseFirestore.denied.add("CompanyAccounts");
        JobDetailsActivity details = openJob();
        assertEquals("Error PERMISSION_DENIED: CompanyAccounts", toast());
        assertEquals("MEO-101", field(details, R.id.jobid).getText().toString());

        click(details, R.id.bankDetails);
        // Every bank field is given a valid value, so the only thing stopping the save is that
        // bank B2 was never loaded.
        int[] ids = { R.id.bankName, R.id.bankEmail, R.id.bankLanline, R.id.bankLanline1, R.id.bankAddress };
        String[] values = { "SBI MALL ROAD", "branch@sbi.co.in", "0112345678", "0112345679", "MALL ROAD, DELHI" };
        for (int i = 0; i < ids.length; i++)
            type(details, ids[i], values[i]);
        click(details, R.id.saveBank);
        assertEquals("Bank details not loaded", toast());
        assertFalse(dialog().isShowing());

        // The next job details read the accounts again.
        FirebaseFirestore.denied.clear();
        details.finish();
        // Reopening after the refusal is lifted gives the full list, so each opening reads the
        // accounts again rather than keeping the failed result.
        assertEquals(2, ((Spinner) openJob().findViewById(R.id.companyBankAccount)).getCount());
    }

    @Test
    public void bankAccountAndMessageChecks() {
        seedJob();
        signIn("admin_id", "A1");
        JobDetailsActivity details = openJob();
        click(details, R.id.bankDetails);
        type(details, R.id.bankEmail, "branch at sbi");
        click(details, R.id.saveBank);
        assertEquals("Valid Bank Email Required", error(details, R.id.bankEmail));
        type(details, R.id.bankEmail, "branch@sbi.co.in");
        // Seven digits are too short for a landline, and the stored bank email stays as seeded.
        type(details, R.id.bankLanline1, "2345679");
        click(details, R.id.saveBank);
        assertEquals("Valid Landline Number Required", error(details, R.id.bankLanline1));
        assertEquals("MALLROAD@SBI.CO.IN", doc("Banks", "B1").get("bank_email"));

        click(details, R.id.companyBankDetails);
        click(details, R.id.saveCompanyBank);
        assertEquals("Please select company account first", toast());
        // With no account chosen nothing is written; the job never gets a companyBankAccount
        // field.
        assertNull(doc("Jobs", "J1").get("companyBankAccount"));

        click(details, R.id.messageAdmin);
        Dialog message = dialog();
        // A short message such as "Hi!" is refused with a field error, and no reminder is stored.
        field(message, R.id.message).setText("Hi!");
        message.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Enter some text", error(message, R.id.message));
        assertTrue(docs("Reminders").isEmpty());
    }
}
