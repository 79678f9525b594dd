package lib.core.web.location;

import android.location.Location;

import lib.core.web.util.callback.CallbackError;

/**
 * One answer of {@link LocationHelper}: a fix, or null with the error that kept it.
 */
public class LocationResult {
    public final Position location;
    public final CallbackError error;

    public LocationResult(Position location, CallbackError error) {
        this.location = location;
        this.error = error;
    }

    /** A fix in degrees, with its accuracies in metres (0 when the fix has none). */
    public static class Position {
        public final double longitude;
        public final double latitude;
        public final float horizontalAccuracy;
        public final float verticalAccuracy;

        public Position(Location fix) {
            longitude = fix.getLongitude();
            latitude = fix.getLatitude();
            horizontalAccuracy = fix.getAccuracy();
            verticalAccuracy = fix.hasVerticalAccuracy() ? fix.getVerticalAccuracyMeters() : 0f;
        }
    }
}
