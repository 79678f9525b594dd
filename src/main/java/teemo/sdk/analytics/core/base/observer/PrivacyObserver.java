package teemo.sdk.analytics.core.base.observer;

/**
 * Told when the privacy (consent) state changes.
 */
public interface PrivacyObserver {
    void onPrivacyChanged(boolean isStart);
}
