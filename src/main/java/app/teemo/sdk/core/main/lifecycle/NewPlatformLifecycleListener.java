package app.teemo.sdk.core.main.lifecycle;

import analytics.dispatch.ActivityLifecycleListener;

/**
 * The activity callbacks used when TeemoContext runs on the new platform; they dispatch as
 * {@link ActivityLifecycleListener} does.
 */
public class NewPlatformLifecycleListener extends ActivityLifecycleListener {
}
