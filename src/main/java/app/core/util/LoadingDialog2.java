/*
 * Shows a loading dialog with a custom layout over a live Activity and dismisses it later; the
 * instance keeps only the dialog it created last.
 */
package app.core.util;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.renvozo.finance.R;

public class LoadingDialog2 {
    public AlertDialog dialog;

    public static LoadingDialog2 create() {
        return new LoadingDialog2();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public LoadingDialog2 show(Context context) {
        showWithCancelable(context, false);
        return this;
    }

    /**
     * Any context that is not a live Activity shows nothing and leaves dialog unchanged, so a
     * later dismiss has nothing new to close.
     */
    public LoadingDialog2 showWithCancelable(Context context, boolean cancelable) {
        // check activity is active or not
        if (context instanceof Activity && ActivityUtils.isAlive(context)) {
            dialog = new AlertDialog.Builder(context, R.style.mtf_Dialog).create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            dialog.show();
            // The layout is set after show(), once the AlertDialog has built its own content, so
            // this layout replaces that content.
            dialog.setContentView(R.layout.mtf_loading_dialog);
        }
        return LoadingDialog2.this;
    }
}
