package com.renvozo.mtcpweb;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the web screens: the status bar over the page.
 */
public abstract class BaseWebActivity extends AppCompatActivity {

    protected void initStatusBarStyle() {
        initStatusBarStyle(false);
    }

    /**
     * A full-screen page hides the status bar; otherwise the bar is white with dark icons.
     */
    protected void initStatusBarStyle(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
