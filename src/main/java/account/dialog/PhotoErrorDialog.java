/*
 * Builds a dialog from a fixed layout whose single confirm button closes it. The Builder holds the
 * context and two cancel flags. create() inflates the layout, wires the button to the new dialog
 * and applies the flags before setting the content.
 */
package account.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.R;

import account.dialog2.BaseDialog2;

public class PhotoErrorDialog extends BaseDialog2 {
    public PhotoErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        public Context context;
        /**
         * Both cancel flags default to true and can be changed on the public fields before
         * create().
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public PhotoErrorDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PhotoErrorDialog photoErrorDialog = new PhotoErrorDialog(this.context, R.style.AccountMDDialog_Compat_Alert);
            View inflate = layoutInflater.inflate(R.layout.meltaza_dialog_photo_error, null);
            // The listener captures the dialog made in this same create() call, so each built
            // dialog closes only itself.
            inflate.findViewById(R.id.account_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() { // from class: account.dialog.PhotoErrorDialog.Builder.1
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    photoErrorDialog.dismiss();
                }
            });
            photoErrorDialog.setCancelable(this.cancelable);
            photoErrorDialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            photoErrorDialog.setContentView(inflate);
            return photoErrorDialog;
        }
    }
}
