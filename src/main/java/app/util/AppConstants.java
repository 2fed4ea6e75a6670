/*
 * Holds the Firestore collection and field names the screens share, the signed-in employee and
 * company bank accounts as mutable statics, and small helpers for e-mail checks, day counts, chat
 * message ids, date-picker ranges and saving a bitmap to the pictures folder. None of the helpers
 * keep state between calls.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.beans.BankAccount;
import com.solteto.meoraemp.beans.Employee;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Collection and field names shared by the screens, the signed-in employee and small helpers.
 */
public class AppConstants {

    // Jobs, keyed by firestore_id; the performa lives under a job.
    public static final String JOBS_COLLECTION = "Jobs";
    // Employees, keyed by e-mail.
    public static final String EMPLOYEES_COLLECTION = "Employees";
    /**
     * Same collection ValuationFragment reads company details from by its literal name.
     */
    public static final String ADMINS_COLLECTION = "Admin";
    public static final String BANKS_COLLECTION = "Banks", BANK_COUNTER = "bankCounter", BANK_STATUS_FIELD = "activate";
    // Site visits are a sub-collection of a job.
    public static final String SITE_VISITS_COLLECTION = "SiteVisits", VISIT_DATE_FIELD = "attDate";
    // CHATS is the general chat of all employees; JOB_CHATS_COLLECTION is the chat sub-collection of a job.
    public static final String CHATS = "Chats", JOB_CHATS_COLLECTION = "Chats", LAND_RATE_REFERENCES_COLLECTION = "LandRateReferences";
    public static final String SETTINGS_COLLECTION = "Settings", SETTINGS_DOCUMENT = "Slabs", BILL = "BILL";

    public static final String STATUS_FIELD = "status", LOCK_FIELD = "lock";
    public static final String EMPLOYEE_EMAIL_FIELD = "empId", EMP_TYPE_FIELD = "empType";
    public static final String helperIdField = "helperId", typistIdField = "typistId", payProcIdField = "payProcId";
    public static final String BILL_FLAG_FIELD = "billPrepared";

    public static final int MAX_FETCH_ATTEMPTS = 3;
    /**
     * Mutable and shared by every caller for the life of the process, unlike the constants above.
     */
    public static int locationTries;

    /** Set by the Dashboard once the session checks pass. */
    public static Employee currentEmployee;
    /** Null until JobDetailsActivity loads the company accounts. */
    public static ArrayList<BankAccount> companyBankAccounts;

    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to fit the pattern, so an address with a trailing space
        // fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Whole days from one date to the other, rounded down. */
    public static int daysBetween(Date from, Date to) {
        // Counts elapsed milliseconds, not calendar days, and truncates toward zero: 36 hours
        // gives 1, 23 hours across a clock change gives 0, and a reversed pair of minus 36 hours
        // gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    /**
     * A new chat message's id: the time to the millisecond, the sender's e-mail and a generated
     * id, so that ids sort in the order sent and no message replaces another.
     */
    public static String newChatMessageId(String email, String collectionPath) {
        // The timestamp uses the device's default time zone, and the parts are joined with no
        // separator; document() makes a fresh random id locally without writing anything.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + email
                + FirebaseFirestore.getInstance().collection(collectionPath).document().getId();
    }

    /**
     * The first moment of a day picked in a date picker, or with end its last, so that a picked
     * range takes in the whole of its From and To days.
     */
    public static Date pickedDay(int year, int month, int day, boolean end) {
        // month is zero-based, as GregorianCalendar and date pickers both use.
        Calendar calendar = new GregorianCalendar(year, month, day);
        if (end) {
            // Adding a calendar day then stepping back one millisecond gives 23:59:59.999 of the
            // picked day, even on a day shorter or longer than 24 hours.
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return calendar.getTime();
    }

    /**
     * Saves the bitmap into the pictures folder (through MediaStore from Android Q on) and returns
     * the saved file's path.
     */
    public static String saveImage(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType,
                                   String displayName, String folder) throws IOException {
        if (bitmap == null)
            throw new IOException("No image to save");
        // From Android Q on only the returned path uses this File; there the bytes go to the
        // MediaStore entry instead.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder + File.separator + displayName);
        OutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new IOException("Failed to create the MediaStore record");
            out = context.getContentResolver().openOutputStream(uri);
        } else {
            // The folder is created if absent; if the file still cannot be opened,
            // FileOutputStream throws an IOException.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
        }
        try {
            // Quality 95 applies to lossy formats; the stream is closed in finally even when
            // compress fails or throws.
            if (!bitmap.compress(format, 95, out))
                throw new IOException("Failed to save the image");
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
