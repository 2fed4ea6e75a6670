// Stand-in for Play services location's FusedLocationProviderClient (the GPS device): asks the platform's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The newest last known location of the enabled providers, or null when there is none. */
    @SuppressLint("MissingPermission")
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        // The priority is ignored and no fresh fix is requested here, unlike Play services, which
        // gets a current location.
        TaskCompletionSource<Location> source = new TaskCompletionSource<>(token);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
            source.trySetResult(newest);
        } catch (SecurityException e) {
            source.trySetException(e);
        }
        return source.getTask();
    }
}
