package sdk.perf.core.monitor.common.log;

import app.log.Logger2;

/** The modules' log helper under the name that the monitor callers use (see {@link Logger2}). */
public class AppLog extends Logger2 {
}
