/*
 * Builds and shows a message dialog with an optional title and body and up to three buttons:
 * cancel, confirm and an extra "other" button. Builder collects texts, flags and a ButtonListener.
 * create picks a horizontal or vertical layout, fills or hides each view, and wires every button
 * to dismiss the dialog and then call the matching listener method. show and dismiss check
 * isShowing and log any Throwable instead of throwing, so a second call does nothing visible.
 */
package account.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.widget.MeltaZaDialogContentGravity;

public class MessageDialog extends BaseDialog2 {
    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        try {
            // Skipping super.dismiss when the dialog is not showing makes repeated dismisses
            // harmless, such as a button click followed by the caller's own dismiss.
            if (isShowing()) {
                super.dismiss();
            }
        }catch (Throwable e){
            MeltaZaLog.error(e.toString(),e);
        }
    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
            }
        }catch (Throwable e){
            MeltaZaLog.error(e.toString(),e);
        }
    }

    /**
     * Each callback runs after the dialog has been dismissed; onOther can only fire when a
     * non-empty otherText made the other button visible.
     */
    public interface ButtonListener {
        void onCancel();

        void onConfirm();

        void onOther();
    }

    public static class Builder {
        /**
         * Empty strings are the defaults: an empty title or content hides that view, and an empty
         * button text keeps the layout's own label.
         */
        public String title = "";
        public String content = "";
        public String cancelText = "";
        public String confirmText = "";
        public String otherText = "";
        public final Context context;
        public boolean cancelOnTouchOutside = false;
        public boolean cancelable = true;
        public ButtonListener listener;
        public boolean showCancelButton = true;
        public boolean horizontalButtons = false;
        public MeltaZaDialogContentGravity gravity = MeltaZaDialogContentGravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A null gravity keeps the CENTER default.
         */
        public Builder(Context context, MeltaZaDialogContentGravity gravity) {
            this.context = context;
            if (gravity != null) {
                this.gravity = gravity;
            }
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOtherText(String otherText) {
            this.otherText = otherText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean flag) {
            this.cancelOnTouchOutside = flag;
            return this;
        }

        public Builder setShowCancelButton(boolean flag) {
            this.showCancelButton = flag;
            return this;
        }

        public Builder setHorizontalButtons(boolean flag) {
            this.horizontalButtons = flag;
            return this;
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        private void onOtherClick(MessageDialog dialog, View view) {
            dialog.dismiss();
            // The listener is optional; with none set, a click only closes the dialog.
            if (listener != null) {
                listener.onOther();
            }
        }

        private void onSureClick(MessageDialog dialog, View v) {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }

        private void onCancelClick(MessageDialog dialog, View v) {
            dialog.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }

        @SuppressLint({"InflateParams", "RtlHardcoded"})
        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MessageDialog dialog = new MessageDialog(context, R.style.AccountMDDialog_Compat_Alert);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            View layout;
            // Side-by-side buttons only when there is a cancel button and no third button
            if (horizontalButtons && showCancelButton && TextUtils.isEmpty(otherText)) {
                layout = inflater.inflate(R.layout.meltaza_dialog_login_horizontal_button, null);
            } else {
                layout = inflater.inflate(R.layout.meltaza_dialog_login, null);
            }
            dialog.setContentView(layout);
            TextView tv_title = layout.findViewById(R.id.tv_title);
            TextView tv_content = layout.findViewById(R.id.tv_content);
            Button tv_cancel = layout.findViewById(R.id.tv_cancel);
            Button tv_other = layout.findViewById(R.id.tv_other);
            TextView tv_confirm = layout.findViewById(R.id.btn_sure);
            View view_other = layout.findViewById(R.id.view_other);
            // Any gravity other than CENTER left-aligns the content text.
            tv_content.setGravity(gravity == MeltaZaDialogContentGravity.CENTER ? Gravity.CENTER : Gravity.LEFT);
            if (TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }
            if (TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                tv_cancel.setText(cancelText);
            }
            if (!TextUtils.isEmpty(confirmText)) {
                tv_confirm.setText(confirmText);
            }
            // The other button and its view_other keep the layout's default visibility unless
            // otherText is set, and only then is a click handler attached.
            if (!TextUtils.isEmpty(otherText)) {
                tv_other.setVisibility(View.VISIBLE);
                view_other.setVisibility(View.VISIBLE);
                tv_other.setText(otherText);
                tv_other.setOnClickListener(v -> onOtherClick(dialog, v));
            }
            tv_confirm.setOnClickListener(v -> onSureClick(dialog, v));
            // The cancel handler is attached even when the button is hidden below; hiding only
            // removes it from view.
            tv_cancel.setOnClickListener(v -> onCancelClick(dialog, v));
            if (!showCancelButton) {
                tv_cancel.setVisibility(View.GONE);
            }
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            // Builder has no setter for cancelable, so it stays true unless the public field is
            // assigned directly.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
