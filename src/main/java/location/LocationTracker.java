/*
 * Keeps at most one dialog in the dialog field. start() builds and shows it, its Submit button
 * checks the text, and stop() dismisses it and forgets it. The code only checks whether location
 * is switched on; it never reads a position.
 */
package location;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.util.GpsHelper;

/**
 * Gives the visit screen a way to type a description of the visit. start() reports
 * onLocationFailed when location is switched off; otherwise it shows a dialog with a text field,
 * and Submit hands the typed description to the listener.
 */
public class LocationTracker {

    public interface Listener {
        void onSubmitRequested(String description);

        void onLocationFailed();
    }

    private final Activity activity;
    private final Listener listener;
    private AlertDialog dialog;

    public LocationTracker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        if (!GpsHelper.isLocationEnabled(activity)) {
            listener.onLocationFailed();
            return;
        }
        // A second start() while the dialog is showing does nothing, so repeated taps never stack
        // dialogs.
        if (dialog != null && dialog.isShowing())
            return;
        final EditText descriptionInput = new EditText(activity);
        descriptionInput.setHint("Description of the visit");
        // Both buttons get null listeners here. Cancel then just closes the dialog, and Submit
        // gets its real handler below.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Visit Description")
                .setView(descriptionInput)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // Set after show, so an empty description keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = descriptionInput.getText().toString().trim();
                if (description.isEmpty()) {
                    descriptionInput.setError("Enter a description");
                    return;
                }
                // The dialog closes before the listener runs, so the listener can open a new one
                // through start().
                dialog.dismiss();
                listener.onSubmitRequested(description);
            }
        });
    }

    /**
     * A null dialog is skipped, so this also works before any start() or when called twice.
     * Clearing the field makes the next start() build a fresh dialog.
     */
    public void stop() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}
