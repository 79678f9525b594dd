/*
 * Builds a non-dismissable-by-outside-touch progress dialog from the library's style and layout.
 * The message row appears only when a message is given. The caller shows and dismisses it.
 */
package common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvozo.libmtsns.R;

public class ProgressDialogs {

    public static Dialog createProgressDialog(Context context, String msg,
                                              boolean isCancelable) {
        Dialog dialog = new Dialog(context, R.style.sns_progressdialog);
        dialog.setCancelable(isCancelable);
        dialog.setContentView(R.layout.lib_sns_progress_dialog);

        TextView txtProgress = (TextView) dialog.findViewById(R.id.txt_progress);
        //set the progress message
        if (msg != null) {
            txtProgress.setText(msg);
            txtProgress.setVisibility(View.VISIBLE);
        } else {
            txtProgress.setVisibility(View.GONE);
        }
        // Touches outside never close it; only back-press can, and only when isCancelable is true.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
