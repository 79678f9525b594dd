/*
 * Builds a fixed alert dialog from a common layout whose only wired control is a confirm button.
 * create() inflates the layout and attaches a click handler that dismisses the dialog, then
 * finishes the host if the builder's context is an Activity. It then applies the cancel flags and
 * sets the content, which BaseDialog2 forces to a fixed width.
 */
package account.dialog2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.R;

public class AccountAlertDialog extends BaseDialog2 {

    public AccountAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建Dialog
         */
        public AccountAlertDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AccountAlertDialog dialog = new AccountAlertDialog(context, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.meltaza_dialog_common_layout, null);

            // The same tap both closes the dialog and ends the screen; with a non-Activity context
            // only the dismiss happens.
            layout.findViewById(R.id.account_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (getContext(Builder.this) instanceof Activity) {
                        ((Activity) getContext(Builder.this)).finish();
                    }
                }
            });

            // Both flags default to true and have no setters, so callers change them through the
            // public fields before create().
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

    }
}
