package teemo.sdk.analytics.core.base.observer;

import android.os.SystemClock;

/**
 * A value handed to a listener, with the wall time it was made and the device's running time then
 * (the difference of two running times is time the app was in use).
 */
public class Callback<T> {
    public final T value;
    public final T data;
    public final long timestamp;
    public final long time;
    public final long usingTime;

    public Callback(T value) {
        this.value = value;
        this.data = value;
        this.timestamp = System.currentTimeMillis();
        this.time = timestamp;
        this.usingTime = SystemClock.elapsedRealtime();
    }
}
