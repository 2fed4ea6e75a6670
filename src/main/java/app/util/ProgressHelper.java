/*
 * Keeps at most one progress dialog on screen: show always dismisses the previous one first, and
 * dismiss clears the shared field so later dismiss calls do nothing.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog for the whole app. dialog is null while nothing is shown.
 */
public class ProgressHelper {
    public static ProgressDialog dialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
