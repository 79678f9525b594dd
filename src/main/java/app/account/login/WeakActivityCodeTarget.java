package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Has no fields; its only member is a constructor taking an activity, key, code and target.
 */
public class WeakActivityCodeTarget {

    public WeakActivityCodeTarget(Activity activity, String key, int code, String target) {
        new WeakReference<>(activity);
    }

}
