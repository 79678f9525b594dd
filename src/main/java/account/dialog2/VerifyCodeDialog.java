/*
 * Shows a captcha dialog with an image fetched from the server, a code field, and confirm and
 * cancel buttons. Builder.create inflates the layout, loads the captcha image at once through
 * refreshCaptcha, and lets taps on the image or the error text reload it. Confirm strips spaces
 * and newlines from the typed code and, if anything remains, dismisses the dialog and hands the
 * code and the captcha ImageView to VerifyListener.onConfirm so the caller can reload the image.
 * Every dismiss hides the soft keyboard first.
 */
package account.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.renvozo.library.account.R;
import com.renvozo.library.application.BaseApplication;

import app.account.ui.AccountTokenStore;
import app.account.ui.KeyboardUtils;
import account.api.MeltaZa;
import account.signing.ApiRequests;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeDialog extends BaseDialog2 {
    public VerifyCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The confirm handler normalizes input through this method, which applies stripWhitespace and
     * nothing else.
     */
    public static String normalizeCode(String code) {
        return stripWhitespace(code);
    }

    /**
     * Drops only space and newline characters; tabs and other whitespace are kept. Null or empty
     * input is returned unchanged. Example: a space, then 12, a space, 3 and a newline becomes
     * 123.
     */
    public static String stripWhitespace(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        StringBuilder normalized = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char current = code.charAt(i);
            if (current == ' ' || current == '\n') {
                continue;
            }
            normalized.append(current);
        }
        return normalized.toString();
    }

    public static void refreshCaptcha(ImageView captchaView) {
        String captchaRequestUrl = MeltaZa.getServerUrl() + ApiRequests.captchaShowPath;
        HashMap<String, String> params = ApiRequests.getCommonParams();
        // The common params go through ApiRequests.addParamsSign before they are read, so the
        // query string is built from whatever that call leaves in the map.
        ApiRequests.addParamsSign(captchaRequestUrl, "", params, false);
        Uri.Builder uriBuilder = Uri.parse(captchaRequestUrl).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Params with empty values are left out of the query string.
            if (!TextUtils.isEmpty(entry.getValue())) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        GlideUrl captchaModel = new GlideUrl(
                uriBuilder.build().toString(),
                () -> {
                    HashMap<String, String> headers = new HashMap<>();
                    String unloginToken = AccountTokenStore.getUnloginToken(BaseApplication.getApplication());
                    if (!TextUtils.isEmpty(unloginToken)) {
                        headers.put("Unlogin-Token", unloginToken);
                    }
                    return headers;
                }
        );
        Glide.with(captchaView)
                .load(captchaModel)
                .into(captchaView);
    }

    public interface VerifyListener {
        void onCancel();

        /**
         * captchaView is passed so the caller can call refreshCaptcha on it, for example after a
         * rejected code.
         */
        void onConfirm(String code, ImageView captchaView);
    }

    public static class Builder {
        public final Context context;
        public VerifyListener listener;
        public String title;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(VerifyListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private void onConfirmClick(EditText codeEditText, VerifyCodeDialog dialog, ImageView captchaView, View view) {
            String code = normalizeCode(codeEditText.getText().toString());
            // If the code is empty after normalization, the click does nothing and the dialog
            // stays open. listener is called without a null check, so setListener must be called
            // before the buttons can be clicked.
            if (!TextUtils.isEmpty(code.trim())) {
                String manufacturer = Build.MANUFACTURER;
                // Build.MANUFACTURER is compared case-insensitively against two manufacturer
                // names; on those devices the field's input type is reset to plain text before the
                // dialog closes.
                if ("honor".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(manufacturer)) {
                    codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // The dialog is dismissed before the listener runs, which also hides the keyboard
                // through the overridden dismiss in create.
                dialog.dismiss();
                listener.onConfirm(code, captchaView);
            }
        }

        private void onCancelClick(VerifyCodeDialog dialog, View view) {
            dialog.dismiss();
            listener.onCancel();
        }

        private void showKeyboard(EditText codeEditText) {
            // The cast needs an Activity context; this is reached only through
            // scheduleShowKeyboard's instanceof check.
            KeyboardUtils.showKeyboard((Activity) context, codeEditText);
        }

        private void scheduleShowKeyboard(EditText codeEditText) {
            if (context instanceof Activity) {
                int delay = 100;
                codeEditText.postDelayed(() -> showKeyboard(codeEditText), delay);
            }
        }

        private void onDialogShown(EditText codeEditText, DialogInterface dialogInterface) {
            // post defers the work until the field's message queue runs after show, and
            // scheduleShowKeyboard then waits another 100 ms before opening the keyboard.
            codeEditText.post(() -> scheduleShowKeyboard(codeEditText));
        }

        public VerifyCodeDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.meltaza_dialog_verify_layout, null);
            TextView tv_login_verify_title = layout.findViewById(R.id.tv_login_verify_title);
            // title has no default, so if setTitle was never called, null is passed to setText.
            tv_login_verify_title.setText(title);
            ImageView iv_capture = layout.findViewById(R.id.iv_capture);
            // The captcha is requested during create, before the dialog is shown.
            refreshCaptcha(iv_capture);
            View.OnClickListener refreshListener = v -> refreshCaptcha(iv_capture);
            iv_capture.setOnClickListener(refreshListener);
            TextView tv_login_error = layout.findViewById(R.id.tv_login_error);
            tv_login_error.setOnClickListener(refreshListener);
            EditText codeEditText = layout.findViewById(R.id.et_login_verify_code);
            // IME_ACTION_GO gives the keyboard an action key that sends the action handled by the
            // editor listener below.
            codeEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
            View tv_dialog_sure = layout.findViewById(R.id.tv_dialog_sure);
            View tv_dialog_cancel = layout.findViewById(R.id.tv_dialog_cancel);
            final VerifyCodeDialog dialog = new VerifyCodeDialog(this.context, R.style.AccountMDDialog_Compat_Alert) {
                @Override
                public void dismiss() {
                    // Overriding dismiss covers every dismiss call, including the confirm and
                    // cancel handlers, so the keyboard is hidden before the window closes.
                    KeyboardUtils.hideSoftInput(context, codeEditText);
                    super.dismiss();
                }
            };

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            tv_dialog_sure.setOnClickListener(v -> onConfirmClick(codeEditText, dialog, iv_capture, v));
            tv_dialog_cancel.setOnClickListener(v -> onCancelClick(dialog, v));

            if (context instanceof Activity) {
                // The keyboard's action key submits the code
                codeEditText.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        // performClick goes through onConfirmClick, so normalization and the
                        // empty-code check apply to the keyboard action too.
                        tv_dialog_sure.performClick();
                        return true;
                    }
                    return false;
                });
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // dismissListener has no setter and defaults to null, so no dismiss callback is
            // installed unless the field is assigned.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(dialogInterface -> onDialogShown(codeEditText, dialogInterface));

            // The content view is set last, after every view in the layout has been wired.
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
