/*
 * Hides the soft keyboard for a view, and uses reflection to clear the mLastSrvView field of the
 * system InputMethodManager. The field lookup is cached in a static Field and reused for every
 * later context.
 */
package app.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class KeyboardUtils {
    public static void hideKeyboard(View v) {
        // A context is needed to reach the input method service; the view's window token tells
        // that service which window to hide the keyboard from.
        if (v.getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 通过反射将InputMethodManager中mLastSrvView成员变量设为null
     */
    public static class InputMethodLeakFixer {
        public static Field mLastSrvView;
        public static boolean mLastSrvViewSuccess = true;

        public static void fixLeak(Context context) {
            // Once this flag is false, every later call returns at once.
            if (!mLastSrvViewSuccess) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            String[] arr = {"mLastSrvView"};
            for (String param : arr) {
                try {
                    // The lookup runs only until it first succeeds; after that, calls reuse the
                    // cached Field.
                    if (mLastSrvView == null) {
                        mLastSrvView = imm.getClass().getDeclaredField(param);
                    }
                    if (mLastSrvView == null) {
                        mLastSrvViewSuccess = false;
                    }
                    if (mLastSrvView != null) {
                        mLastSrvView.setAccessible(true);
                        mLastSrvView.set(imm, null);
                    }
                } catch (Throwable t) {
                    // Any failure, including a missing field or denied access, is printed and
                    // swallowed, so callers never see it.
                    t.printStackTrace();
                }
            }
        }
    }

}
