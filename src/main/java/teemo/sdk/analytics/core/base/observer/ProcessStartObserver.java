package teemo.sdk.analytics.core.base.observer;

/**
 * Told once the process has started, with its pid.
 */
public interface ProcessStartObserver {
    void onProcessStart(Callback<String> pid);
}
