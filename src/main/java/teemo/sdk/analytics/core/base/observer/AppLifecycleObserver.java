package teemo.sdk.analytics.core.base.observer;

/**
 * Told when the app comes to the foreground and when it leaves it.
 */
public interface AppLifecycleObserver {
    void onAppStart();

    void onAppStop();
}
