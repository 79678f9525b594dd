package com.renvozo.library.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.account.ui.KeyboardUtils;

/**
 * The base of the account screens: a loading dialog, a tip dialog that a later call can find and
 * hide, toasts, and a guard against rapid repeated clicks. It hosts the account dialogs and popups
 * (getHostActivity, setDialog, the popup window).
 */
public class BaseMeltaZaActivity extends AppCompatActivity implements app.account.ui.DialogHelper.DialogHost {

    private static final long RAPID_CLICK_MS = 300L;

    private Dialog loadingDialog;
    private Dialog tipDialog;
    private long lastClickTime;
    private PopupWindow popupWindow;

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Dismisses the loading dialog on the UI thread, ignoring a finished activity. */
    public void dismissLoadingDialogSafely() {
        runOnUiThread(() -> {
            try {
                dismissLoadingDialog();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone
            }
        });
    }

    public void hideLoadingDialog() {
        dismissLoadingDialogSafely();
    }

    public void dismissLoading() {
        dismissLoadingDialogSafely();
    }

    public void dismissLoadingDialogOnSuccess() {
        dismissLoadingDialogSafely();
    }

    public boolean isTipDialogShowing() {
        return tipDialog != null && tipDialog.isShowing();
    }

    public void hideTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    public void setTipDialog(Dialog dialog) {
        tipDialog = dialog;
    }

    public void showCustomToast(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessageRes(@StringRes int res) {
        showToast(getString(res));
    }

    public void showFullScreenMessage(String message) {
        showToast(message);
    }

    public void showHalfScreenMessage(String message) {
        showToast(message);
    }

    /** True when the previous click was less than [min] ms ago; otherwise records this click. */
    public boolean isRapidClick(long min) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < min) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public boolean isRapidClick() {
        return isRapidClick(RAPID_CLICK_MS);
    }

    public boolean checkRapidClick(long min) {
        return isRapidClick(min);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        hideTipDialog();
        super.onDestroy();
    }

    /** The activity that hosts the account dialogs of this screen. */
    public Activity getHostActivity() {
        return this;
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    public void dismissDialog() {
        hideTipDialog();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setDialog(Dialog dialog) {
        setTipDialog(dialog);
    }
}
