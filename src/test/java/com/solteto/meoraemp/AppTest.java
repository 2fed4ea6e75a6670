/*
 * Each test begins with resetDevice, which clears the statics that the app and the server classes
 * share, grants permissions and sets a GPS fix. The helpers drive everything on the main looper.
 * put and doc go through await, which idles the looper before reading the task. start, click and
 * next idle after acting, so listeners have run before a test asserts.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.AppConstants;
import app.util.ProgressHelper;

/**
 * The host's part for the job tests: an empty server, a device with a location and the
 * permissions granted, and small ways to seed documents, sign in and follow the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The signed-in employee's email, also used as the id of their document in the employees
     * collection.
     */
    protected static final String EMAIL = "asha@meora.in";
    /**
     * The device's default position; AttendanceTest draws the office bounds around it.
     */
    protected static final double LAT = 28.6139, LNG = 77.2090;

    protected Application app;

    @Before
    public void resetDevice() {
        app = RuntimeEnvironment.getApplication();
        FirebaseFirestore.reset();
        FirebaseFunctions.sentMails.clear();
        FirebaseFunctions.unreachable.clear();
        FirebaseStorage.denied.clear();
        FirebaseAuth.getInstance().signOut();
        AppConstants.currentEmployee = null;
        AppConstants.companyBankAccounts = null;
        // Granted up front so no permission request stops a screen partway through.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        setLocation(LAT, LNG);
        // A device creates the manifest's providers as the app starts; Robolectric leaves it to the run.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solteto.meoraemp.com.squareup.picasso");
        // What one test left in the app's and the libraries' statics is not the next one's: the
        // progress dialog, and FileProvider's folders (each test has new ones).
        ProgressHelper.dialog = null;
        try {
            // If FileProvider has no sCache field, the setup fails outright with an AssertionError
            // instead of leaving the old folder roots cached.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, since a new Location otherwise carries time 0.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs what is due on the main looper: task listeners, posted snapshots. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every post that falls due within
     * that span, delayed ones included.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to 5 s for work on a background thread, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 passes of 10 ms give the 5 s limit. Each pass sleeps in real time for the background
        // thread and moves the looper clock forward the same 10 ms; the assert below fails if the
        // condition is still false after the last pass.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static <T> T await(Task<T> task) {
        idle();
        // A task that has not completed after idling is not successful either, so it also fails
        // here, with a null cause.
        if (!task.isSuccessful())
            throw new AssertionError("task failed", task.getException());
        return task.getResult();
    }

    protected static void put(String path, String id, Object value) {
        // set replaces the whole document, so fields from an earlier put under the same id are
        // gone.
        await(FirebaseFirestore.getInstance().collection(path).document(id).set(value));
    }

    /** The stored document's fields, or null when it does not exist. */
    protected static Map<String, Object> doc(String path, String id) {
        return await(FirebaseFirestore.getInstance().collection(path).document(id).get()).getData();
    }

    /** The given time of day, the given number of days ago. */
    protected static Date dayAt(int daysAgo, int hour, int minute) {
        // Seconds and milliseconds are kept from now; for example, dayAt(1, 9, 30) gives yesterday
        // at 09:30 plus the current seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    protected static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    protected static String instanceId() {
        return await(FirebaseInstanceId.getInstance().getInstanceId()).getId();
    }

    /** Stores an active employee on this device and signs in as them. */
    protected Map<String, Object> signIn(Object... extraFields) {
        // The defaults make an employee with status 1 and empType 1, tied to this device's
        // instance id. extraFields are added after the defaults, so they can override any of them.
        Map<String, Object> employee = map("empName", "Asha Verma", "empEmail", EMAIL, "empPhone", "9876543210",
                "empType", 1L, "status", 1L, "instanceId", instanceId());
        employee.putAll(map(extraFields));
        put(AppConstants.EMPLOYEES_COLLECTION, EMAIL, employee);
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret"));
        return employee;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then lets the listeners it registered deliver their results.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The screen that the given one started last, opened with its Intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent it returns, so a second next() on the same
        // screen gets the screen started after that one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text directly without idling, so any work posted in response stays pending until
     * the next idle or click.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts that a person sees on the view, in order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped along with all its children, even children that are
        // visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews, so their labels count. Each non-empty text ends in a newline, so
        // a label "Hours: " followed by a value "3" reads "Hours: \n3\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        // Children are visited depth-first in index order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
