package app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog for the whole app. dialog and progressDialog are the same dialog, and
 * both are null while nothing is shown.
 */
public class ProgressHelper {
    public static ProgressDialog dialog, progressDialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = progressDialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();
    }

    public static void showProgress(Activity activity) {
        show(activity);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = progressDialog = null;
    }

    public static void hide() {
        dismiss();
    }

    public static void hideProgress() {
        dismiss();
    }
}
