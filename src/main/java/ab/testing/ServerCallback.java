/*
 * Handles the outcome of one ABTestingApi.requestAB call. On error it asks the manager to fetch
 * again with one fewer retry, and when none are left it reports failure. On HTTP 200 it posts a
 * ResponseTask to AnalyticsExecutor, which applies the body through updateCodes and reports
 * success; any other status reports failure. notifyResult clears manager.startupRequested and
 * passes the current code string to the listener's onResult.
 */
package ab.testing;

import android.content.Context;
import android.text.TextUtils;

import abtesting.ABTestingCallback;
import abtesting.ABTestingResponse;

import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

public class ServerCallback implements ABTestingCallback {
    public final ABTestingManager manager;
    /**
     * Retries left for this request; zero means the next error is final.
     */
    public final int retryCount;
    public final Context context;
    /**
     * Passed back as the isFirst argument when retrying.
     */
    public final boolean forceRefresh;

    public ServerCallback(ABTestingManager manager, int retryCount, Context context, boolean forceRefresh) {
        this.manager = manager;
        this.retryCount = retryCount;
        this.context = context;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onError(Exception error) {
        TeemoLogger.error(ABTestingManager.TAG, error.toString());
        // 请求错误
        if (retryCount > 0) {
            // 重试
            manager.fetchFromServer(context, forceRefresh, retryCount - 1);
            TeemoLogger.debug(ABTestingManager.TAG, "handleException: retry : " + retryCount);
        } else {
            notifyResult(false);
            TeemoLogger.debug(ABTestingManager.TAG, "handleException: retry failed");
        }
    }

    @Override
    public void onSuccess(ABTestingCallback.Result2 response) {
        int httpResponseCode = response.getCode();
        if (httpResponseCode == 200) {
            ABTestingResponse abTestingResponse = new ABTestingResponse(response.getData());
            String data = abTestingResponse.getData();
            // Parsing and storing move to the executor thread, keeping disk and preference work
            // off the callback thread.
            AnalyticsExecutor.getInstance().post(new ResponseTask(this, data));
        } else {
            notifyResult(false);
            TeemoLogger.error(ABTestingManager.TAG, "httpResponse.code()=" + httpResponseCode);
        }
    }

    public final void notifyResult(boolean isUpdated) {
        // Clearing this lets the next non-flag refresh request again.
        manager.startupRequested = false;
        // abTesting 变更通知（结果可能没有变化）
        String code = manager.getTestCode(context, false, false, -1);
        ABTestingListener listener = ABTesting.listener;
        if (listener != null) {
            listener.onResult(isUpdated, code);
        }
    }

    public class ResponseTask implements Runnable {
        public final ServerCallback serverCallback;
        public final String response;

        public ResponseTask(ServerCallback serverCallback, String response) {
            this.serverCallback = serverCallback;
            this.response = response;
        }

        @Override
        public void run() {
            // An empty body skips updateCodes but is still reported as updated.
            if (!TextUtils.isEmpty(response)) {
                TeemoLogger.debug(ABTestingManager.TAG, "server response ab_codes: " + response);
                serverCallback.manager.updateCodes(serverCallback.context, response);
            }

            // Runs after updateCodes has published and notified, so the code passed to onResult
            // reflects new data when parsing succeeded.
            notifyResult(true);
        }
    }
}
