/*
 * Holds no state; its only member is a constructor taking an activity and an index.
 */
package app.account.login;

import android.app.Activity;

public class ActivityIndex {
    public ActivityIndex(Activity activity, int index) {
    }
}
