/*
 * Drives the launch screen while a location fix is taken. LocationHelper reports back through
 * onLocationFetched, which reads the AppData document from Firestore and then either forces an
 * update or moves on to the permission check. Only when every permission is held does
 * routeAfterSplash post the delayed message that opens the next screen. The fetch is started or
 * restarted from onCreate when location services are on, from the GPS prompt's enable button, from
 * a granted location permission, and from an OK result for request code 123. latitude and
 * longitude are the state shared between the fetch callback and the navigation handler.
 */
package com.solteto.meoraemp.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppConstants;
import app.util.GpsHelper;
import app.util.LocationFetchListener;
import app.util.LocationHelper;
import app.util.ProgressHelper;

import com.solteto.meoraemp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash flow: location fetch, then the remote version gate in onLocationFetched, then runtime
 * permissions, then a delayed route to the dashboard or login.
 */
public class SplashActivity extends AppCompatActivity implements LocationFetchListener {
    FirebaseAuth auth;
    /**
     * Copied from LocationHelper at the end of onLocationFetched, just after the AppData read is
     * started; the handler reads them only after that read completes and the 2500 ms delay passes.
     */
    double latitude, longitude;
    // 101: signed-in user goes to the dashboard, anything else goes to login
    Handler navigationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            if (msg.what == 101) {
                intent = new Intent(SplashActivity.this, Dashboard.class);
            } else {
                intent = new Intent(SplashActivity.this, EmpLoginActivity.class);
            }
            // Both targets receive the coordinates captured in onLocationFetched as the "lat" and
            // "lng" extras.
            intent.putExtra("lat", latitude).putExtra("lng", longitude);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Called only from checkPermissions once every required permission is held. Either branch
     * waits 2500 ms, the length of the splash fade; 201 is simply any code other than 101, so it
     * falls through to login.
     */
    private void routeAfterSplash() {
        auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            navigationHandler.sendEmptyMessageDelayed(201, 2500);
        } else {
            navigationHandler.sendEmptyMessageDelayed(101, 2500);
        }
    }

    /**
     * Asks for the whole set, not just what is missing, under request code 7567, and the answer
     * arrives in onRequestPermissionsResult. Write storage is part of the set only below Android
     * 10 (API 29, Q).
     */
    private void checkPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int accessContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        List<String> permissionsList = new ArrayList<String>();

        // All five must be granted, except that write storage is waived from API 29 on; for
        // example, on API 30 with location, camera, contacts and read storage granted but write
        // storage denied, routing starts.
        if ((locationPermission == PackageManager.PERMISSION_GRANTED)
                && (cameraPermission == PackageManager.PERMISSION_GRANTED) &&
                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || storagePermission == PackageManager.PERMISSION_GRANTED) &&
                (accessContacts == PackageManager.PERMISSION_GRANTED) && (storageReadPermission == PackageManager.PERMISSION_GRANTED)) {
            routeAfterSplash();
        } else {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsList.add(Manifest.permission.CAMERA);
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_CONTACTS);

            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(SplashActivity.this, permissionsList.toArray(new String[permissionsList.size()]), 7567);
            }
        }
    }

    /**
     * Runs once LocationHelper has a fix and drops the progress indicator. The AppData read
     * decides the next step asynchronously, so this method returns before any routing or update
     * screen starts.
     */
    @Override
    public void onLocationFetched() {
        ProgressHelper.dismiss();
        try {
            // The installed build number; if this or the read setup throws, the catch logs it and
            // nothing further is started.
            final long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            FirebaseFirestore.getInstance().collection("AppData").document("AppData").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        // Set before the version check, so the retry count is stored whether or
                        // not an update is then forced.
                        AppConstants.locationTries = task.getResult().getLong("locationTries").intValue();
                        // Example: installed 12 and remote 14 opens UpdateAppActivity with the
                        // package name, 14 and employeeAPKUrl, and finish drops the splash from
                        // the back stack; installed 14 or higher goes on to checkPermissions.
                        if (versionCode < task.getResult().getLong("employeeAndroidVersion")) {
                            startActivity(new Intent(getApplicationContext(), UpdateAppActivity.class).putExtra("appPackageName", getPackageName()).putExtra("versionCode", task.getResult().getLong("employeeAndroidVersion")).putExtra("url", task.getResult().getString("employeeAPKUrl")));
                            finish();
                        } else {
                            checkPermissions();
                        }
                    } else {
                        // A failed or empty read only shows this toast; no routing or permission
                        // request follows, so the splash stays up.
                        Toast.makeText(getApplicationContext(), "Some Error Please Try Again Later", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        latitude = LocationHelper.getInstance(this).latitude;
        longitude = LocationHelper.getInstance(this).longitude;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled. Any result other than RESULT_OK ends with a toast and
        // the progress dismissed; OK restarts the fetch, which again ends in onLocationFetched.
        if (requestCode == 123) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Location Fetch Failed", Toast.LENGTH_SHORT).show();
                ProgressHelper.dismiss();
            } else {
                LocationHelper.getInstance(this).fetchLocation(this);

            }
        }
    }

    /**
     * super is not called, so Back only shows the toast and the splash stays open.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Press Again to Exit", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Fades the splash root from 30% to full opacity over 2500 ms, the same span as the
        // routing delay.
        ObjectAnimator fade = ObjectAnimator.ofFloat(findViewById(R.id.rel_splash), "alpha", 0.3f, 1f);
        fade.setDuration(2500);
        fade.start();
        // With location off, the GPS prompt is shown and its enable button restarts the fetch only
        // if location is on at the moment of the tap; a tap while it is still off does nothing and
        // leaves the dialog up.
        if (GpsHelper.isLocationEnabled(this)) {
            LocationHelper.getInstance(this).fetchLocation(this);
        } else {
            GpsHelper.promptToEnable(this);
            GpsHelper.enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GpsHelper.isLocationEnabled(SplashActivity.this)) {
                        GpsHelper.hideDialog();
                        LocationHelper.getInstance(SplashActivity.this).fetchLocation(SplashActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission denied for good ("don't ask again") is told once and not asked for again,
        // since the system would answer at once and the asking would never end.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(getApplicationContext(), "Please grant Permissions", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Otherwise only location is re-checked here. Granting it restarts the fetch, which leads
        // back through onLocationFetched to checkPermissions, which asks again for anything still
        // missing.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.getInstance(this).fetchLocation(this);
        } else {
            Toast.makeText(getApplicationContext(), "Please grant Permissions", Toast.LENGTH_SHORT).show();
            checkPermissions();
        }
    }
}
