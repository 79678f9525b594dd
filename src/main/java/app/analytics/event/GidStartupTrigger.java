/*
 * Drives GID work from process and app lifecycle callbacks. On process start, once the context
 * check passes, it posts data through a shared static event sink and, in release builds, refreshes
 * and uploads using the policy name. Each app start refreshes again, and only the first one on
 * this instance fetches extended data in release builds. App stop does nothing.
 */
package app.analytics.event;

import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import storage.listener.EventSink;
import gid.request.GidHelper;
import analytics.collector.EventCollector;
import app.control.TeemoContext;
import analytics.reporting.ErrorReporter;
import lib.sdk.analytics.core.runtime.contract.PolicyState;

public class GidStartupTrigger implements ProcessStartObserver, AppLifecycleObserver {

    public static final EventSink eventSink = new EventCollector();

    /**
     * Per-instance flag, cleared on the first onAppStart; later app starts on this instance skip
     * the extended fetch.
     */
    public boolean firstLaunch = true;

    @Override
    public void onProcessStart(Callback<String> callback) {
        // When the check fails, nothing below runs, including the post with the shared sink.
        if (!ErrorReporter.checkContext("GidTrigger", "onProcessStart")) return;

        GidHelper.postData("TeemoGid", eventSink);
        TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext != null && teemoContext.isReleaseBuild()) {
            GidHelper.checkAndRefresh(teemoContext);
            PolicyState policy = teemoContext.getMemoryStore();
            if (policy != null) {
                GidHelper.uploadData(policy.getName());
            }
        }
    }

    @Override
    public void onAppStart() {
        GidHelper.checkAndRefresh(TeemoContext.getInstance());
        if (firstLaunch) {
            // 仅在首次启动时执行
            firstLaunch = false;
            TeemoContext teemoContext = TeemoContext.getInstance();
            if (teemoContext != null && teemoContext.isReleaseBuild()) {
                GidHelper.fetchExtend(teemoContext);
            }
        }
    }

    @Override
    public void onAppStop() {
    }
}
