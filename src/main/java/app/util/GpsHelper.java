/*
 * Tests whether the GPS or network location provider is on and, if not, shows a single
 * non-cancelable dialog offering the location settings screen and a Continue button that callers
 * wire up themselves.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Checks that location is switched on and asks the user to switch it on. The dialog's "Continue"
 * button is enableButton; the caller gives it its own click listener.
 */
public class GpsHelper {
    public static View enableButton;
    /**
     * At most one dialog exists, since each prompt first dismisses the previous one.
     */
    static AlertDialog dialog;

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void promptToEnable(final Activity activity) {
        hideDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Please switch on location, then tap Continue.")
                .setCancelable(false)
                .setNeutralButton("Settings", null)
                .setPositiveButton("Continue", null)
                .create();
        dialog.show();
        // Set after show, so neither button closes the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // getButton returns the button only after show, so this must follow it; each prompt
        // replaces the shared reference.
        enableButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    public static void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
        // Cleared so that a second call, or a prompt after a dismissal, touches no old dialog.
        dialog = null;
    }
}
