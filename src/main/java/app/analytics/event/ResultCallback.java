/*
 * Receiver for tracked events, internal events and user id changes within the library group.
 */
package app.analytics.event;

import androidx.annotation.RestrictTo;

import analytics.core.TrackEvent;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ResultCallback {

    void trackEvent(TrackEvent event);

    void setUserId(String userId);

    void trackEventInternal(TrackEvent event);
}
