/*
 * Fetches the device's current location through the fused location provider and hands it to a
 * listener. All state is static: getInstance stores the activity and client that later calls use,
 * so it must run before fetchLocation. fetchLocation checks permissions and Play Services, then
 * requestLocation asks for one fix, stores its coordinates in latitude and longitude and notifies
 * the stored listener. Failures only show a toast.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationHelper {
    private static CancellationTokenSource cancellationSource;
    private static LocationHelper instance;
    private static FusedLocationProviderClient locationClient;

    /**
     * Replaced by each fetchLocation call, so only the latest caller hears about a fix.
     */
    static LocationFetchListener listener;
    /**
     * Set only by a successful non-null fix, just before the listener runs; a failed fetch leaves
     * the previous values, which are 0.0 before any fix.
     */
    public static double latitude, longitude ;

    private static Activity activity;

    /**
     * Overwrites the activity and location client on every call but creates the instance and
     * cancellation source only once, so the shared instance always acts on the latest activity.
     */
    public static LocationHelper getInstance(Activity activity) {
        LocationHelper.activity = activity;
        if (LocationHelper.cancellationSource == null)
            LocationHelper.cancellationSource = new CancellationTokenSource();

        LocationHelper.locationClient = LocationServices.getFusedLocationProviderClient(activity);

        if (LocationHelper.instance == null)
            LocationHelper.instance = new LocationHelper();

        return LocationHelper.instance;
    }

    @SuppressLint({"MissingPermission"})
    private void requestLocation() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.locationClient.getCurrentLocation(
                            100,
                            LocationHelper.cancellationSource.getToken()).
                    addOnSuccessListener(new OnSuccessListener<Location>() {
                                             @Override
                                             public void onSuccess(Location location) {
                                                 // A null fix ends the fetch with a toast and no
                                                 // listener call.
                                                 if (location == null) {
                                                     Toast.makeText(LocationHelper.activity, "Error in fetching location: null location", Toast.LENGTH_LONG).show();
                                                     return;
                                                 }
                                                 latitude = location.getLatitude();
                                                 longitude = location.getLongitude();
                                                 listener.onLocationFetched();
                                             }
                                         }
                    ).
                    addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception error) {
                                    Toast.makeText(LocationHelper.activity, "Error in fetching location: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                    );
        }
    }

    public void fetchLocation(LocationFetchListener listener) {
        LocationHelper.listener = listener;
        // Both coarse and fine permissions are needed. If either is missing, no location is
        // requested on this call, and a new fetchLocation call is needed after the activity
        // receives the permission result.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (checkPlayServices())
                requestLocation();
        } else {
            requestPermissions();
        }
    }

    void requestPermissions() {
        // Camera, storage read and network state are requested along with the two location
        // permissions, under request code 101, which the activity sees in its permission result.
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE}, 101);
    }

    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Any non-success result stops the fetch; if the user can resolve it, a dialog is shown
        // with request code 2404, but no location is requested.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result,
                        2404).show();
            }
            return false;
        }
        return true;
    }
}
