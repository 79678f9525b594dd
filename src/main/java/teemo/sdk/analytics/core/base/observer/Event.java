package teemo.sdk.analytics.core.base.observer;

/**
 * Told of a process or session state (101 background, 102 foreground, …).
 */
public interface Event {
    void onEvent(int state);
}
