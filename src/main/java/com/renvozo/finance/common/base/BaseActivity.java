package com.renvozo.finance.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * The finance screens' base: one fragment shown at a time in a container, the soft keyboard, and
 * a guard against double taps.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final long RAPID_CLICK_MS = 500;

    private boolean clearFocusOnTouch;
    private long lastClickTime;

    /** Whether onCreate gives the screen a white status bar; a screen clears it before onCreate. */
    public boolean statusBarEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (statusBarEnabled) {
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /** Shows the fragment in the container (added once under its tag) and hides the others there. */
    public void showFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment other : manager.getFragments()) {
            if (other != fragment && other.getId() == containerId) transaction.hide(other);
        }
        if (fragment.isAdded()) transaction.show(fragment);
        else transaction.add(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /** Whether a touch outside the focused text field clears its focus and hides the keyboard. */
    public void setClearFocusOnTouch(boolean clear) {
        clearFocusOnTouch = clear;
    }

    /** True when the last tap was less than 500 ms ago; each call counts as a tap. */
    public boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        boolean rapid = now - lastClickTime < RAPID_CLICK_MS;
        lastClickTime = now;
        return rapid;
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clearFocusOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect bounds = new Rect();
                focus.getGlobalVisibleRect(bounds);
                if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    hideKeyboard();
                    focus.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
