/*
 * Holds one process-wide on/off flag; the field is volatile, so a write on one thread is seen by
 * reads on other threads.
 */
package app.state.holder;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DebugSwitch {

    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugSwitch.enabled = enabled;
    }
}
