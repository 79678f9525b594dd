/*
 * Holds no state; its only member is a constructor taking an activity.
 */
package app.account.login;

import android.app.Activity;

public class ActivityTarget {

    public ActivityTarget(Activity activity) {
    }
}
