/*
 * Joins SwitchClient, GidProvider, ResultCallback and EnableListener into one type.
 */
package app.analytics.event;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface TrackingCallbacks extends
        SwitchClient, GidProvider, ResultCallback, EnableListener {
}
