/*
 * Records SDK faults as internal events. checkContext and reportError both end in
 * reportNullContext, and reportRetry records a retry outcome; each builds a CaseConfig with params
 * and hands it to a new EventCollector. A static flag, true at start, gives the next null-context
 * report type 5 and clears itself, so later reports use type 2. The static methods delegate to one
 * shared ReporterImpl.
 */
package analytics.reporting;

import androidx.annotation.RestrictTo;

import analytics.collector.EventCollector;
import app.control.TeemoContext;
import app.component.event.CaseConfig;
import app.utils.DebugInfo;

/**
 * 统一处理异常，上报异常
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ErrorReporter {

    public static final ReporterImpl reporter = new ReporterImpl();

    /**
     * Read and cleared only by reportNullContext; it stays false until setEnabled(true) is called.
     */
    public static boolean enabled = true;

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
    }

    public static final class ReporterImpl {

        /**
         * 上报Context为空的异常
         *
         * @param additionalInfo 附加信息
         */
        public final void reportNullContext(String additionalInfo) {
            // Starting from true, two calls send type 5 and then type 2, because the first call
            // clears the flag.
            int eventType = 2;
            if (ErrorReporter.isEnabled()) {
                ErrorReporter.setEnabled(false);
                eventType = 5;
            }

            EventCollector cleaner = new EventCollector();
            CaseConfig.CaseParam errorInfo = new CaseConfig.CaseParam("error_info", additionalInfo);
            CaseConfig.CaseParam detail = new CaseConfig.CaseParam("detail", DebugInfo.getDetail());
            long timeStamp = 0;
            int isRealTime = 0;
            cleaner.onEventAdded(new CaseConfig(eventType, 1,
                    "exp_context_null", timeStamp, isRealTime, errorInfo, detail));
        }

        /**
         * Context有效性校验，如果Context为空，会同时上报异常
         */
        public final boolean checkContext(String className, String methodName) {
            TeemoContext context = TeemoContext.getInstance();
            if (context == null) {
                // For checkContext("A", "b") the message is "A.b: TeemoContext.instance() ==
                // null".
                reportNullContext(className + "." + methodName + ": TeemoContext.instance() == null");
            }
            // Returns false only after the report has been sent.
            return (context != null);
        }

        /**
         * num and result become decimal strings and hasAppActive becomes "1" or "0"; the event
         * type here is always 2 and the enabled flag is not used.
         */
        public final void reportRetry(String reason, int num, String logID, boolean hasAppActive, int result) {
            EventCollector cleaner = new EventCollector();
            CaseConfig.CaseParam numParam = new CaseConfig.CaseParam("num", "" + num);
            CaseConfig.CaseParam reasonParam = new CaseConfig.CaseParam("reason", reason);
            CaseConfig.CaseParam resultParam = new CaseConfig.CaseParam("result", "" + result);
            CaseConfig.CaseParam logIDParam = new CaseConfig.CaseParam("logID", logID);
            CaseConfig.CaseParam hasAppStartParam = new CaseConfig.CaseParam("has_app_start", hasAppActive ? "1" : "0");
            long timeStamp = 0;
            int isRealTime = 0;
            cleaner.onEventAdded(new CaseConfig(2, 1, "sdk_report_retry", timeStamp, isRealTime, numParam, reasonParam, resultParam, logIDParam, hasAppStartParam));
        }

        /**
         * 上报异常
         */
        public final void reportError(String additionalInfo) {
            // Any message, not just a null context, is recorded under "exp_context_null" and uses
            // up the enabled flag.
            reportNullContext(additionalInfo);
        }
    }

    /**
     * 校验Context
     *
     * @param componentName Component的名字
     * @param methodName    方法名
     * @return 当前Context是否有效
     */
    public static final boolean checkContext(String componentName, String methodName) {
        // Static entry point for the shared reporter; it returns whether
        // TeemoContext.getInstance() is non-null.
        return reporter.checkContext(componentName, methodName);
    }

    public static final void reportError(String msg) {
        reporter.reportError(msg);
    }
}
