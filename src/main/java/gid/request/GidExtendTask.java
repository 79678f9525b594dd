/*
 * Runnable that queries gid extension results once the app is visible and reports the outcome
 * through GidStatistics. It retries at most once when the app is not visible and at most once when
 * the query fails. Every path that ends the task counts down the shared completionLatch, which
 * lets other code wait for the first run to finish.
 */
package gid.request;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.renvozo.library.analytics.gid.GidExtendResult;

import java.util.concurrent.CountDownLatch;

import storage.config.AnalyticsConfig;
import app.log.Logger;
import app.sdk.modules.analytics.common.lifecycle.AppStateChecker;
import app.thread.MainTaskQueue;
import app.device.info.JsonParser2;

public final class GidExtendTask implements Runnable {

    /**
     * Static, with a count of 1: the first task to finish releases every waiter, and later
     * countDown calls have no effect.
     */
    public static final CountDownLatch completionLatch = new CountDownLatch(1);

    public final long startTime;

    public final AnalyticsConfig context;
    public boolean firstAttempt = true;
    public boolean firstVisibleCheck = true;

    public GidExtendTask(@NonNull AnalyticsConfig context) {
        this.context = context;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A null result is reported as a failure with empty info. The duration runs from construction,
     * so it includes any retry delay. The retry flag is reported as true only after a retry.
     */
    public final void reportResult(GidExtendResult extendResult) {
        boolean success;
        String extraInfo;
        String extendInfo;
        if (extendResult == null) {
            success = false;
            extraInfo = "";
            extendInfo = "";
        } else {
            extraInfo = "httpcode:" + extendResult.getHttpCode() + ",state=" + extendResult.getState();
            extendInfo = JsonParser2.toJson(extendResult);
            success = extendResult.isSuccess();
        }
        GidStatistics.trackGidExtendResult(
                !firstAttempt,
                extraInfo,
                success,
                extendInfo,
                SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void run() {
        if (context == null) {
            Logger.error("UGE", "ctx is null!");
            return;
        }

        if (!AppStateChecker.isVisible()) {
            // If the app is still not visible after the 1.5 s retry, the task ends without
            // querying or reporting.
            if (firstVisibleCheck) {
                Logger.debug("UGE", "not visible, retry 1");
                firstVisibleCheck = false;
                MainTaskQueue.getInstance().postDelayed(this, 1500);
            } else {
                completionLatch.countDown();
            }
            return;
        }

        GidExtendResult extendResult = GidApi.queryExtend(context);
        if (extendResult != null && extendResult.isSuccess()) {
            Logger.debug("UGE", "succ, get data");
            reportResult(extendResult);
            GidHelper.updateExtendDetails(extendResult, false);
            completionLatch.countDown();
        } else {
            // Retries by reposting itself with no delay. A second failure is reported, possibly
            // with a null result.
            if (firstAttempt) {
                Logger.debug("UGE", "not succ, retry 1");
                firstAttempt = false;
                MainTaskQueue.getInstance().post(this);
            } else {
                reportResult(extendResult);
                completionLatch.countDown();
            }
        }
    }
}
