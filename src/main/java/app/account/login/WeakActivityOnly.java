package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Has no fields; its only member is a constructor taking an activity.
 */
public class WeakActivityOnly {
    public WeakActivityOnly(Activity activity) {
        new WeakReference<>(activity);
    }
}
