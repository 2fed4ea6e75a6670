/*
 * Runs the app's start flow under Robolectric, from the splash screen to the Dashboard. It covers
 * the location and permission checks, the version gate read from the AppData document, the login
 * form and the Dashboard's session check. Each test writes Firestore documents with put, starts
 * the splash and lets time pass with idle or idleFor so the splash's delayed hand-off can run. It
 * then reads the started screen, toasts and dialogs through Robolectric shadows.
 */
package com.solteto.meoraemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solteto.meoraemp.activities.Dashboard;
import com.solteto.meoraemp.activities.EmpLoginActivity;
import com.solteto.meoraemp.activities.SplashActivity;
import com.solteto.meoraemp.activities.UpdateAppActivity;

import org.junit.Test;

import java.util.Arrays;

import app.util.AppConstants;
import app.util.GpsHelper;

/** The start, the forced update, the login and the Dashboard's session gate. */
public class StartTest extends AppTest {

    /**
     * Every test writes this document before starting the splash. The locationTries of 4 is
     * checked against AppConstants later, and the version is compared with this build's
     * versionCode 1.
     */
    private void appData(long version) {
        put("AppData", "AppData", map("locationTries", 4L, "employeeAndroidVersion", version,
                "employeeAPKUrl", "https://example.com/meora.apk"));
    }

    /** The splash run to its end: the screen it opened after its 2.5 s. */
    private <T extends Activity> T fromSplash(Class<T> type) {
        Activity splash = start(SplashActivity.class);
        idleFor(2500);
        // The splash finishing is the sign that it has handed off to the next screen.
        assertTrue(splash.isFinishing());
        return next(splash, type);
    }

    /**
     * With location off, the splash stays on its prompt. With location on and camera denied, it
     * asks for permissions. A denial toasts without asking again, and once everything is granted
     * the login opens after 2.5 s with the device's coordinates.
     */
    @Test
    public void startWaitsForLocationAndPermissions() {
        appData(1);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // With location services off, the splash has to show the switch-on prompt instead of
        // moving on.
        shadowOf(locations).setLocationEnabled(false);
        SplashActivity splash = start(SplashActivity.class);
        Dialog prompt = dialog();
        assertTrue(prompt.isShowing());
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please switch on location"));

        // Pressing the button while location is still off leaves the prompt up, and 3 s later the
        // splash has still not moved on.
        GpsHelper.enableButton.performClick();
        idleFor(3000);
        assertTrue(prompt.isShowing());
        assertFalse(splash.isFinishing());

        // Camera is denied before location comes on, so the step after the prompt is a runtime
        // request that includes CAMERA.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(locations).setLocationEnabled(true);
        GpsHelper.enableButton.performClick();
        idle();
        assertFalse(prompt.isShowing());
        // By the time the prompt closes, AppData's locationTries of 4 has reached AppConstants.
        assertEquals(4, AppConstants.locationTries);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        idleFor(3000);
        assertFalse(splash.isFinishing());
        // denied for good ("don't ask again"): told once, not asked again
        Object request = shadowOf(splash).getLastRequestedPermission();
        // New int entries are 0, which is PERMISSION_GRANTED, so only the CAMERA slot reports a
        // denial.
        int[] cameraDenied = new int[asked.length];
        cameraDenied[Arrays.asList(asked).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(7567, asked, cameraDenied);
        assertEquals("Please grant Permissions", toast());
        // The same request object proves the splash made no new permission request after the
        // denial.
        assertSame(request, shadowOf(splash).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // An all-zero result array means every permission was granted.
        splash.onRequestPermissionsResult(7567, asked, new int[asked.length]);
        idleFor(2500);
        assertTrue(splash.isFinishing());
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(EmpLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the coordinates as the lat and lng extras, compared within 1e-9.
        assertEquals(LAT, login.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(LNG, login.getDoubleExtra("lng", 0), 1e-9);
    }

    /** The version gate: this build's versionCode (1) goes on; a stored version above it forces the update. */
    @Test
    public void forcedUpdateOnlyAboveThisVersion() {
        // A stored version equal to the build's 1 lets the splash go on to the login.
        appData(1);
        fromSplash(EmpLoginActivity.class);

        appData(2);
        // At version 2 the splash is finishing straight away, with no 2.5 s wait, and the update
        // screen is what it started.
        Activity splash = start(SplashActivity.class);
        assertTrue(splash.isFinishing());
        UpdateAppActivity update = next(splash, UpdateAppActivity.class);
        assertEquals("Version 2 of com.solteto.meoraemp is required. Kindly update the app to continue.",
                ((TextView) update.findViewById(R.id.updateMessage)).getText().toString());
        // The update button opens the stored APK URL with an ACTION_VIEW intent.
        click(update, R.id.update);
        Intent open = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/meora.apk", open.getDataString());

        // offline, the version can't be read: the splash says so
        FirebaseFirestore.denied.add("AppData");
        splash = start(SplashActivity.class);
        // Unlike the success path, the splash is not finishing after its 2.5 s, so no next screen
        // was started.
        idleFor(2500);
        assertEquals("Some Error Please Try Again Later", toast());
        assertFalse(splash.isFinishing());
    }

    /**
     * Login checks email, then password, before any sign-in happens. It then signs in, replaces
     * the employee's stored instanceId "old-phone" with this device's id, and opens a Dashboard
     * that greets the employee by empName.
     */
    @Test
    public void loginStoresThisDeviceAndOpensDashboard() {
        appData(1);
        // The employee's admin_id points at this admin document.
        put(AppConstants.ADMINS_COLLECTION, "admin1", map("companyN", "Meora Valuers"));
        put(AppConstants.EMPLOYEES_COLLECTION, EMAIL, map("empName", "Asha Verma", "status", 1L, "instanceId", "old-phone",
                "admin_id", "admin1"));
        EmpLoginActivity login = fromSplash(EmpLoginActivity.class);

        // Each empty field gets its own error, with email checked first, and no user is signed in
        // while either one is missing.
        click(login, R.id.login);
        assertEquals("Email is required", ((TextView) login.findViewById(R.id.email)).getError().toString());
        type(login, R.id.email, EMAIL);
        click(login, R.id.login);
        assertEquals("Password is required", ((TextView) login.findViewById(R.id.password)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.password, "secret");
        click(login, R.id.login);
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The session gate compares this stored id with the device's id from then on.
        assertEquals(instanceId(), doc(AppConstants.EMPLOYEES_COLLECTION, EMAIL).get("instanceId"));
        Dashboard dashboard = next(login, Dashboard.class);
        assertEquals("Welcome: Asha Verma", ((TextView) dashboard.findViewById(R.id.welcomeMessage)).getText().toString());
    }

    /** The session gate's three refusals, each from the splash of a signed-in device. */
    @Test
    public void sessionGateRefusesAndLogsOut() {
        // Each case pairs a stored instanceId, or null for no employee record, with the toast it
        // should produce.
        appData(1);
        String[][] cases = {
                {null, "Error : Please Login Again"},
                {"other-phone", "Your Session Expired. Kindly Login Again to Continue."},
                {"blocked", "Employee Login Blocked. Kindly Contact Admin"}};
        for (String[] refusal : cases) {
            // Only the blocked case signs in with status 0; the other cases use status 1.
            signIn("status", "blocked".equals(refusal[0]) ? 0L : 1L);
            // reset clears the stored documents, AppData included, so AppData is written again so
            // the splash can still pass the version gate.
            if (refusal[0] == null) {
                FirebaseFirestore.reset();
                appData(1);
            } else if (!"blocked".equals(refusal[0]))
                put(AppConstants.EMPLOYEES_COLLECTION, EMAIL, map("status", 1L, "instanceId", refusal[0]));
            Dashboard dashboard = fromSplash(Dashboard.class);
            // Every refusal ends the same way: a toast, sign-out, the Dashboard finishing and a
            // restart at the splash.
            assertEquals(refusal[1], toast());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(dashboard.isFinishing());
            assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
