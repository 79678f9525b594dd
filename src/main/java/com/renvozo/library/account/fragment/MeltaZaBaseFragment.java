/*
 * Base fragment that gives subclasses a shared debounce clock, a lookup for the host navigator,
 * toast helpers, a helper that closes the activity, an application-scoped ViewModel factory and
 * soft keyboard handling across pause and resume. The keyboard logic pairs onPause with onResume:
 * onPause hides the keyboard for the field returned by getKeyboardEditText and records whether it
 * was hidden, and onResume reopens it only when that record is set. Every toast helper ends in
 * showToastMessageDuration, which moves the work to the UI thread when it is called from another
 * thread.
 */
package com.renvozo.library.account.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import app.account.ui.KeyboardUtils;
import app.login.navigation.FragmentNavigator;

public class MeltaZaBaseFragment extends Fragment implements HasDefaultViewModelProviderFactory {

    /**
     * Set true only when hideKeyboard actually hid the keyboard; restoreKeyboard reads it and
     * always clears it, so one hide is matched by at most one reopen.
     */
    public boolean keyboardRestorePending = false;

    /** 是否是快速点击 **/
    public static synchronized boolean isRapidClick(long min) {
        // The clock is static, so the comparison is against the previous call from any fragment;
        // e.g. with min 500, a call at 1300 ms after one at 1000 ms is rapid.
        boolean isRapid = System.currentTimeMillis() - mLastClickTime < min;
        // The time is updated even for rapid calls, so tapping steadily every 300 ms keeps being
        // reported as rapid.
        mLastClickTime = System.currentTimeMillis();
        return isRapid;
    }

    public static long mLastClickTime = 0;

    @Nullable
    public FragmentNavigator getSdkHost() {
        // Returns null when the fragment is detached or the host activity does not implement
        // FragmentNavigator.
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentNavigator) {
            return (FragmentNavigator) activity;
        } else {
            return null;
        }
    }

    public void hideKeyboard(EditText edtView) {
        if (edtView != null) {
            FragmentActivity mActivity = getActivity();
            // While a restore is pending the flag is not overwritten, so a second pause before a
            // resume cannot lose the earlier hide.
            if (!keyboardRestorePending) {
                keyboardRestorePending = KeyboardUtils.hideSoftInput(mActivity, edtView);
            }
        }
    }

    public void restoreKeyboard(EditText edtView) {
        if (edtView != null && keyboardRestorePending) {
            // 延迟弹出软键盘
            edtView.postDelayed(() -> showKeyboard(edtView), 100);
        }
        // Cleared whether or not a reopen was posted, so a null field also drops a pending
        // restore.
        keyboardRestorePending = false;
    }

    private void showKeyboard(EditText edtView) {
        KeyboardUtils.showSoftInput(getActivity(), edtView);
    }

    /**
     * Make a standard toast that just contains a text view with the text from a
     * resource.
     *
     * @param resId The resource id.
     */
    public void showToastRes(int resId) {
        showToastResDuration(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Make a standard toast that just contains a text view with the text from a
     * resource.
     *
     * @param resId The resource id.
     */
    public void showToastResDuration(int resId, int duration) {
        // The text is resolved through the application context, but the toast itself still needs
        // an attached activity.
        final Application app = BaseApplication.getApplication();
        final String sText = app.getString(resId);
        showToastMessageDuration(sText, duration);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param text The message to displayed.
     */
    public void showToastMessage(String text) {
        showToastMessageDuration(text, Toast.LENGTH_SHORT);
    }

    public void showToastMessageDuration(String text, int duration) {
        // When no activity is attached, nothing is shown.
        final Activity activity = getActivity();
        if (activity != null) {
            // A toast must be created on a thread with a looper, so calls from other threads are
            // posted to the UI thread through runOnUiThread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                try {
                    Toast t = Toast.makeText(activity, text, duration);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } catch (Throwable e) {
                    // Failures while creating or showing the toast are logged and not rethrown.
                    MeltaZaLog.error(e.toString(), e);
                }
            } else {
                activity.runOnUiThread(() -> {
                    try {
                        Toast t = Toast.makeText(activity, text, duration);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    } catch (Throwable e) {
                        MeltaZaLog.error(e.toString(), e);
                    }
                });
            }
        }
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getDefaultLayoutId() {
        return -1;
    }

    /**
     * Null by default, in which case onPause does nothing and onResume only clears
     * keyboardRestorePending.
     */
    public EditText getKeyboardEditText() {
        return null;
    }

    // 关闭所在的页面
    public void finishActivity() {
        FragmentActivity activity = getActivity();
        // Skips finish when the activity is already finishing, so repeated calls have no further
        // effect.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 使用 AndroidViewModelFactory 创建 ViewModel
     */
    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // requireActivity throws IllegalStateException when the fragment is not attached; the
        // returned factory is the shared instance for the application and can build
        // AndroidViewModel subclasses.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(getKeyboardEditText());
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreKeyboard(getKeyboardEditText());
    }
}
