package app.account.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for the account screens. */
public class KeyboardUtils {

    protected KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard from the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        hideSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** Hides the keyboard of the view; true when it was open. */
    public static boolean hideSoftInput(Context context, View view) {
        if (context == null || view == null) return false;
        return imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeSoftInput(Context context, View view) {
        hideSoftInput(context, view);
    }

    /** Hides the keyboard; true when it was open. */
    public static boolean closeSoftInputIfShown(Activity activity) {
        if (activity == null) return false;
        View focus = activity.getCurrentFocus();
        return focus != null && imm(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) return;
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(Activity activity, View view) {
        showSoftInput(activity, view);
    }

    public static void openSoftInput(Activity activity, View view) {
        showSoftInput(activity, view);
    }
}
