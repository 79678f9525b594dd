/*
 * Dims the screen behind a PopupWindow. It finds the popup's root window view, sets the dim-behind
 * flag and dim amount on that view's WindowManager layout params, and pushes them back through the
 * WindowManager.
 */
package app.account.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupDimHelper {
    public static void setDimAmount(PopupWindow popupWindow, float dimAmount) {
        if (popupWindow == null) {
            return;
        }
        // Amounts outside 0..1 are clamped: -0.5 becomes 0 and 1.7 becomes 1.
        if (dimAmount < 0.0f) {
            dimAmount = 0.0f;
        } else if (dimAmount > 1.0f) {
            dimAmount = 1.0f;
        }
        try {
            // The popup's root view sits at a different depth depending on the background and platform version.
            View view;
            if (popupWindow.getBackground() == null) {
                view = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (View) popupWindow.getContentView().getParent() : popupWindow.getContentView();
            } else {
                view = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (View) popupWindow.getContentView().getParent().getParent() : (View) popupWindow.getContentView().getParent();
            }
            WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
            // The cast only holds once the popup is showing and its root is attached to a window,
            // so call this after showing it; otherwise the catch below swallows the failure and
            // nothing is dimmed.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // 2 is FLAG_DIM_BEHIND; it is or-ed in so the window's other flags are kept.
            layoutParams.flags |= 2;
            layoutParams.dimAmount = dimAmount;
            if (windowManager != null) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        } catch (Throwable unused) {
        }
    }
}
