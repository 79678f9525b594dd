/*
 * Creates an MdidHandler only when the MdidSdkHelper class can be loaded. It starts the handler on
 * process start, after the context check, and whenever onPrivacyChanged is called with false.
 * Without that class both callbacks do nothing.
 */
package g.p.g.c.mdid;

import analytics.reporting.ErrorReporter;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.PrivacyObserver;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;

public class MdidTrigger implements ProcessStartObserver, PrivacyObserver {

    public MdidHandler mdidHandler;

    public MdidTrigger() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            mdidHandler = new MdidHandler();
        } catch (Throwable ignored) {
            mdidHandler = null;
        }
    }

    @Override
    public void onProcessStart(Callback<String> prevSession) {
        if (mdidHandler == null) {
            return;
        }
        if (!ErrorReporter.checkContext("MdIdTrigger", "onProcessStart")) return;
        mdidHandler.start();
    }

    @Override
    public void onPrivacyChanged(boolean isStart) {
        if (mdidHandler == null) {
            return;
        }
        // Only false starts the handler; repeated calls return early once the handler has created
        // its MdidInfo.
        if (!isStart) {
            mdidHandler.start();
        }
    }
}
