package sdk.base.library.apm.util;

import app.log.Logger2;

/** Whether the APM modules write their configuration and trace logs: on with debug logging. */
public class LogSwitch {

    public static final LogSwitch instance = new LogSwitch();

    public boolean isEnabled() {
        return Logger2.isEnabled();
    }
}
