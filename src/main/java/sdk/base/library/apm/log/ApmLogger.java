package sdk.base.library.apm.log;

import app.log.Logger2;

/** The modules' log helper under the name that these callers use (see {@link Logger2}). */
public class ApmLogger extends Logger2 {
}
