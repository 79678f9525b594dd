/*
 * Screen measurements taken from the system Resources object.
 */
package app.image.util;

import android.content.res.Resources;

public class ScreenUtils {

    /**
     * 获取系统屏幕宽度
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * Returns the width read once when the class loaded; a later rotation does not change it
     * unless the public field is reassigned.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // An id of 0 means the framework has no such dimen, and the height stays 0.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
