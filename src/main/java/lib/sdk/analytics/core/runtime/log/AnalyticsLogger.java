package lib.sdk.analytics.core.runtime.log;

import app.log.Logger2;

/** The modules' log helper under the name that these callers use (see {@link Logger2}). */
public class AnalyticsLogger extends Logger2 {
}
