/*
 * A shared insets listener that hands each view's insets to BaseActivity.handleWindowInsets and
 * returns them unchanged, consuming none.
 */
package app.insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.renvozo.dalvovia.base.BaseActivity;

public final class WindowInsetsHandler implements OnApplyWindowInsetsListener {
    public static final WindowInsetsHandler INSTANCE = new WindowInsetsHandler();

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        BaseActivity.handleWindowInsets(view, insets);
        return insets;
    }
}
