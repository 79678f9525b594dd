/*
 * Builds the account pages' confirmation dialogs and the forget-password popup. The three dialog
 * methods share one two-button MessageDialog setup that ignores outside touches and does nothing
 * on cancel. They differ in what confirm does and in how the dialog is tied to its screen.
 * showDialogForHost and the popup go through a DialogHost, which holds the current dialog or popup
 * so later calls can dismiss it or avoid showing a second one.
 */
package app.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;

import account.api.MeltaZa;
import account.dialog2.MessageDialog;

public class DialogHelper {

    /**
     * 展示二次确认弹窗
     */
    public static void showDialogWithRedirect(@NonNull final Activity activity, final String content, final String url, final String sid) {
        // Skips a finishing activity and posts the build to the UI thread, so it may be called
        // from any thread. Confirm opens url + "&sid=" + sid (for example, path?a=1 with sid s1
        // gives path?a=1&sid=s1), then finishes the activity even when url is empty.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                    builder.setCancelOnTouchOutside(false);
                    builder.setContent(content);
                    builder.setCancelText(activity.getResources().getString(R.string.meltaza_cancel));
                    builder.setConfirmText(activity.getResources().getString(R.string.meltaza_sure));
                    builder.setHorizontalButtons(true);
                    builder.setListener(new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            if (!TextUtils.isEmpty(url)) {
                                MeltaZa.openWebPage(activity, url + "&sid=" + sid);
                            }
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOther() {

                        }
                    });
                    builder.create().show();
                }
            });
        }
    }


    public static void showDialogForHost(@NonNull final DialogHost host, final String content, final String url, final String sid) {
        final Activity activity = host.getHostActivity();
        // A null host activity is skipped as well. The host's previous dialog is dismissed before
        // the new one is built, and the new one is handed back through setDialog so the host can
        // dismiss it later. Confirm behaves as in showDialogWithRedirect.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.dismissDialog();
                    final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                    builder.setCancelOnTouchOutside(false);
                    builder.setContent(content);
                    builder.setCancelText(activity.getResources().getString(R.string.meltaza_cancel));
                    builder.setConfirmText(activity.getResources().getString(R.string.meltaza_sure));
                    builder.setHorizontalButtons(true);
                    builder.setListener(new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            if (!TextUtils.isEmpty(url)) {
                                MeltaZa.openWebPage(activity, url + "&sid=" + sid);
                            }
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOther() {

                        }
                    });
                    MessageDialog dialog = builder.create();
                    dialog.show();
                    host.setDialog(dialog);
                }
            });
        }
    }


    /**
     * 展示确认弹窗
     */
    public static void showRedirectDialog(@NonNull final BaseMeltaZaActivity activity, final String content, final String accessToken) {
        // There is no finishing check or thread switch here, so callers must already be on the
        // main thread with a live activity. Confirm calls
        // AccountWebNavigator.openDeviceLimitVerify with the access token and leaves the activity
        // open.
        final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setCancelOnTouchOutside(false);
        builder.setContent(content);
        builder.setCancelText(activity.getResources().getString(R.string.meltaza_cancel));
        builder.setConfirmText(activity.getResources().getString(R.string.meltaza_sure));
        builder.setHorizontalButtons(true);
        builder.setListener(new MessageDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                AccountWebNavigator.openDeviceLimitVerify(activity, accessToken);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });
        builder.create().show();
    }


    /**
     * 展示忘记密码弹窗
     */
    @MainThread
    public static void showForgetPasswordPopup(@NonNull final DialogHost host, final View anchorView, @NonNull final ForgetPwdListener listener) {
        // A popup the host still holds and that is showing blocks a second one. A popup dismissed
        // by an outside touch stays stored in the host but no longer shows, so the next call
        // builds a new one.
        PopupWindow existingWindow = host.getPopupWindow();
        if (existingWindow != null && existingWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(host.getHostActivity()).inflate(R.layout.meltaza_login_forget_pwd_layout, null);
        TextView tvEmail = contentView.findViewById(R.id.tv_forget_email);
        TextView tvPhone = contentView.findViewById(R.id.tv_forget_phone);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.meltaza_popup_window_animation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shown full width at the bottom of the anchor's window. The window behind is dimmed to
        // 0.5, and the dismiss listener sets it back to 0 on every dismissal path, including
        // outside touches.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupDimHelper.setDimAmount(popupWindow, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupDimHelper.setDimAmount(popupWindow, 0.0f);
            }
        });

        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                host.setPopupWindow(null);
            }
        });

        // Each option dismisses the popup and clears the host's reference before calling the
        // listener, so the host holds no stale popup while the listener runs.
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                host.setPopupWindow(null);
                listener.onEmailRecover(host.getHostActivity());
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                host.setPopupWindow(null);
                listener.onPhoneRecover(host.getHostActivity());
            }
        });
        host.setPopupWindow(popupWindow);
    }

    /**
     * Called after the popup is dismissed, with the host's current activity.
     */
    public interface ForgetPwdListener {
        void onEmailRecover(Activity activity);

        void onPhoneRecover(Activity activity);
    }

    /**
     * Implemented by the screen that owns the dialogs. getHostActivity may return null, in which
     * case showDialogForHost shows nothing.
     */
    public interface DialogHost {

        Activity getHostActivity();

        void dismissDialog();

        PopupWindow getPopupWindow();

        void setPopupWindow(PopupWindow popupWindow);

        void setDialog(Dialog dialog);

    }
}
