package lib.sdk.analytics.core.runtime.control;

import app.control.TeemoContext;
import storage.config.AnalyticsConfig;

/**
 * The running analytics context as the event store sees it; {@link TeemoContext} is the one.
 */
public abstract class AnalyticsContext implements AnalyticsConfig {

    public static AnalyticsContext getInstance() {
        return TeemoContext.getInstance();
    }

    public abstract boolean isReleaseBuild();
}
