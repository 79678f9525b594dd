/*
 * Pairs a possibly null activity with a label in public mutable fields set from the matching
 * constructor arguments.
 */
package app.account.login;

import android.app.Activity;

import androidx.annotation.Nullable;

public class ActivityLabelArgs {
    public @Nullable Activity activity;
    public String label;

    public ActivityLabelArgs(@Nullable Activity activity, String source, String label, String extra) {
        this.activity = activity;
        this.label = label;
    }
}
