package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Has no fields; its only member is a constructor taking an activity and a name.
 */
public class WeakActivityNameOnly {

    public WeakActivityNameOnly(Activity activity, String name) {
        new WeakReference<>(activity);
    }

}
