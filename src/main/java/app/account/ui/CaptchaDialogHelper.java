/*
 * Routes two error sub-codes to a captcha dialog hosted by the given activity. handleErrorCode
 * picks the path, showErrorMessage posts a toast onto the UI thread, and showCaptchaDialog builds
 * a non-cancelable VerifyCodeDialog. That dialog's confirm hands the typed code to an ImageLoader,
 * and its cancel reports back through a DialogListener. The shown dialog is stored as the
 * activity's tip dialog, so a later call hides it before showing the new one.
 */
package app.account.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;

import account.dialog2.VerifyCodeDialog;

public class CaptchaDialogHelper {

    public static boolean handleErrorCode(final BaseMeltaZaActivity activity,
            int subCode, String errorMessage, final DialogListener dialogListener, final ImageLoader imageLoader) {
        // Returns false without any UI when errorMessage is null or empty. Code 10114 only opens
        // the dialog, while 24001 first toasts the message and then opens it; in both cases the
        // message becomes the dialog title.
        if (!TextUtils.isEmpty(String.valueOf(subCode)) && !TextUtils.isEmpty(errorMessage)) {
            if (subCode == 10114) {
                CaptchaDialogHelper.showCaptchaDialog(activity, errorMessage, dialogListener, imageLoader);
                return true;
            }

            if (subCode == 24001) {
                CaptchaDialogHelper.showErrorMessage(activity, errorMessage);
                CaptchaDialogHelper.showCaptchaDialog(activity, errorMessage, dialogListener, imageLoader);
                return true;
            }
        }

        return false;
    }

    public static void showErrorMessage(final BaseMeltaZaActivity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialogSafely();
                activity.showCustomToast(message);
            }
        });
    }

    /**
     * Does nothing once the activity is finishing. onPrepare runs only when no tip dialog was
     * showing; when one was, it is hidden and the listener is not told.
     */
    public static void showCaptchaDialog(BaseMeltaZaActivity activity, String title, final DialogListener listener, @Nullable final ImageLoader imageLoader) {
        if (!activity.isFinishing()) {
            if (activity.isTipDialogShowing()) {
                activity.hideTipDialog();
            } else if (listener != null) {
                listener.onPrepare();
            }
            VerifyCodeDialog.Builder builder = new VerifyCodeDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setTitle(title);
            builder.setListener(new VerifyCodeDialog.VerifyListener() {
                @Override
                public void onConfirm(String code, ImageView captchaImageView) {
                    if (imageLoader != null) {
                        imageLoader.loadCaptchaImage(code, captchaImageView);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    activity.dismissLoadingDialogSafely();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            activity.setTipDialog(dialog);
        }
    }

    public interface ImageLoader {
        void loadCaptchaImage(String captchaCode, ImageView imageView);
    }

    public interface DialogListener {
        void onPrepare();
        void onFinish();
    }
}
