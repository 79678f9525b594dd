package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Has no fields; its only member is a constructor taking an activity.
 */
public class WeakActivityTarget {

    public WeakActivityTarget(Activity activity) {
        new WeakReference<>(activity);
    }

}
