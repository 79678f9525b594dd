/*
 * Declares one key-down callback that takes a key code and KeyEvent and returns a boolean.
 */
package app.login.navigation;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
