/*
 * Makes an activity draw edge to edge under a transparent status bar, then pushes its content down
 * by the status bar height. setStatusBarTransparent is the entry point. It picks window flags by
 * API level, may add a dark mask view for dark text before API 23, hides both kinds of action bar,
 * and ends with setStatusBarPadding. The two tag strings mark views this code has already changed,
 * so repeated calls do not stack padding or masks.
 */
package app.image.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class StatusBarUtils {
    public static String statusBarTag = "status_bar_tag";
    public static String statusBarMarginTag = "status_bar_margin_tag";


    public static void setStatusBarPadding(Activity activity) {
        // The content view is the first child of android.R.id.content; nothing happens until
        // setContentView has added one.
        View contentView = ((ViewGroup) (activity.findViewById(android.R.id.content))).getChildAt(0);
        if (contentView == null) {
            return;
        }

        // 用于防止重复设置 padding
        if (statusBarMarginTag.equals(contentView.getTag())) {
            return;
        }

        // setTag replaces any tag the view already had.
        contentView.setTag(statusBarMarginTag);
        int pLeft = contentView.getPaddingLeft();
        int pTop = contentView.getPaddingTop();
        int pRight = contentView.getPaddingRight();
        int pBottom = contentView.getPaddingBottom();

        pTop += ScreenUtils.getStatusBarHeight();
        contentView.setPadding(pLeft, pTop, pRight, pBottom);
    }

    /**
     * Removes any earlier mask first, so only one exists. The mask spans screen width by status
     * bar height at the top of the decor view.
     */
    public static void addStatusBarMask(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View childView = decorView.findViewWithTag(statusBarTag);
        if (childView != null) {
            decorView.removeView(childView);
        }
        View statusBar = new View(activity);
        statusBar.setTag(statusBarTag);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getStatusBarHeight());
        statusBar.setLayoutParams(params);
        statusBar.setBackgroundColor(Color.parseColor("#4D000000")); // 半透明
        decorView.addView(statusBar);
    }

    public static void setStatusBarTransparent(Activity activity, boolean useDarkText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.TRANSPARENT);
            // This call replaces all visibility flags, so the light-status-bar flag must be OR'd
            // in after it.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (useDarkText) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Below API 23 there is no light-status-bar flag, so a dark mask is drawn behind the
            // status bar icons instead.
            if (useDarkText) {
                addStatusBarMask(activity);
            }
        } else {
            // On KitKat only the translucent flag is set; the bar color is not changed.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        if (activity instanceof AppCompatActivity) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        }
        // Content now lays out under the status bar, so it is padded down by that height.
        setStatusBarPadding(activity);
    }
}
