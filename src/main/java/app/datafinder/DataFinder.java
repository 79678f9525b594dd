/*
 * Routes config queries to PelviBexClient, builds SoloUploadTask handlers from case data, posts
 * work to FinderThread and passes case failures to the static cloudHandler. Case-failure reports
 * are dropped, with an error log, until isReady finds both a cloudHandler and an initialized
 * DataFinderContext, so cloudHandler must be assigned first.
 */
package app.datafinder;

import com.renvozo.library.datafinder.IPelviBexCallback;
import com.renvozo.library.datafinder.SoloHandler;

import analytics.location.event.cases.CaseConfig.CaseParam;
import datafinder.log.DataFinderLog;

import java.util.Arrays;
import java.util.Map;

public final class DataFinder {
    public static final DataFinder INSTANCE = new DataFinder();

    public static CloudRequestCallback cloudHandler;
    public volatile static boolean initialized;

    /**
     * Double-checked lazy flag: once both conditions hold, initialized stays true and later calls
     * skip the lock; while false, every call rechecks under the lock and logs errorMsg, whose text
     * tells the callers apart.
     */
    public final boolean isReady(String errorMsg) {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    initialized = cloudHandler != null && DataFinderContext.INSTANCE.isInitialized();
                }
            }
        }
        if (!initialized) {
            DataFinderLog.instance.error("MTDataFinder", errorMsg);
        }
        return initialized;
    }

    /**
     * Bits of defaultsMask select defaults: 4 sdkType "cia", 8 delayRequest true, 16 applyBeta
     * null, 32 three retries, 64 a 10000 ms interval. For example, defaultsMask = 36 takes "cia"
     * and 3 retries and keeps the other arguments.
     */
    public static void queryPelviBexWithDefaults(DataFinder dataFinder, String queryJsonStr, IPelviBexCallback callback, String sdkType, boolean delayRequest, Boolean applyBeta, int retryCount, long intervalMillis, int defaultsMask, Object unused) {
        dataFinder.queryPelviBex(queryJsonStr, callback, (defaultsMask & 4) != 0 ? "cia" : sdkType, (defaultsMask & 8) != 0 ? true : delayRequest, (defaultsMask & 16) != 0 ? null : applyBeta, (defaultsMask & 32) != 0 ? 3 : retryCount, (defaultsMask & 64) != 0 ? 10000L : intervalMillis);
    }

    public final void queryPelviBex(String queryJsonStr, IPelviBexCallback callback, String sdkType, boolean delayRequest, Boolean applyBeta, int retryCount, long intervalMillis) {
        PelviBexClient.INSTANCE.executeWithRetry(queryJsonStr, callback, sdkType, delayRequest, applyBeta, retryCount, intervalMillis);
    }

    public final SoloHandler createHandler(int module, int code, String logMsg, int parameterCount, Map<String, String> hashMap) {
        // With no CaseParam varargs, CloudRequest gets an empty parameter array; the map goes to
        // SoloUploadTask instead.
        return new SoloUploadTask(new CloudRequest(module, code, logMsg, parameterCount), hashMap);
    }

    public final SoloHandler createHandlerWithParams(int module, int code, String logMsg, int parameterCount, CaseParam... caseParams) {
        return new SoloUploadTask(new CloudRequest(module, code, logMsg, parameterCount, Arrays.copyOf(caseParams, caseParams.length)));
    }

    public final void post(Runnable runnable) {
        FinderThread.INSTANCE.post(runnable);
    }

    public final void reportCaseFailure(int module, int code, String logMsg, int parameterCount, CaseParam... caseParams) {
        if (isReady("track case failure! 4")) {
            // Reading cloudHandler into a local once means a concurrent reassignment between the
            // null check and the call cannot reach handle as null.
            CloudRequestCallback requestHandler = cloudHandler;
            if (requestHandler != null) {
                requestHandler.handle(new CloudRequest(module, code, logMsg, parameterCount, Arrays.copyOf(caseParams, caseParams.length)));
            }
        }
    }

    /**
     * Same as reportCaseFailure with parameterCount fixed at 0.
     */
    public final void reportCaseFailureNoCount(int module, int code, String logMsg, CaseParam... caseParams) {
        if (isReady("track case failure! 3")) {
            CloudRequestCallback requestHandler = cloudHandler;
            if (requestHandler != null) {
                requestHandler.handle(new CloudRequest(module, code, logMsg, 0, Arrays.copyOf(caseParams, caseParams.length)));
            }
        }
    }
}
