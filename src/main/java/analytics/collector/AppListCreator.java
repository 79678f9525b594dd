package analytics.collector;

import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.PrivacyObserver;

/**
 * Follows whether the app is in the foreground and whether collection is allowed (base mode off).
 */
public class AppListCreator implements AppLifecycleObserver, PrivacyObserver {
    public volatile boolean foreground;
    public volatile boolean allowed = true;

    @Override
    public void onAppStart() {
        foreground = true;
    }

    @Override
    public void onAppStop() {
        foreground = false;
    }

    @Override
    public void onPrivacyChanged(boolean enabled) {
        allowed = !enabled;
    }
}
