/*
 * Keeps at most one progress dialog app-wide in a static field. Both methods lock the class, and
 * showProgress dismisses the held dialog before it creates the next one.
 */
package app.image.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

public class ProgressDialogHelper {

    public static ProgressDialog progressDialog;

    public synchronized static void dismissProgress() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Unwraps the dialog's context to its base context, which requires a
                // ContextWrapper, and dismisses only while that activity is alive. The reference
                // is cleared afterwards whether or not dismiss ran.
                if (ActivityUtils.isActivityAlive(((ContextWrapper) progressDialog.getContext()).getBaseContext()))
                    progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any held dialog, then replaces it with a new one.
     */
    public static synchronized void showProgress(Context context, String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
