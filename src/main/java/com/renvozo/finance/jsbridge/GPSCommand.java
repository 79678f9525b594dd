/*
 * Obtains a device location for the page through the shared LocationClient and reports a status
 * back to JavaScript. run() hands the page's parameters to GPSLoader, which may show a loader and
 * then calls startLocation. startLocation registers a GpsParams observer and, when a time limit is
 * given, arms a Timer that sends failure code 4 when it fires. sendResult posts the reply and then
 * calls stopLocation, which unregisters the observer and dismisses the loader. onReset also
 * cancels the timer.
 */
package com.renvozo.finance.jsbridge;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.mtcpweb.location.LocationClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command.FinanceJsCommand;
import app.jsbridge.command.GpsParams;
import app.core.util.LoadingDialog2;
import app.core.util.LogUtils;
import app.marker.Marker;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GPSCommand extends FinanceJsCommand {
    /**
     * Non-null only while an observer is registered with LocationClient. It is cleared on stop so
     * the observer is not removed a second time.
     */
    public Marker locationObserver;
    public LoadingDialog2 loader;
    public Timer timer;
    public TimerTask timerTask;

    public GPSCommand(FragmentActivity activity, CommonWebView webView, Uri sourceUri) {
        super(activity, webView, sourceUri);
    }

    public final void stopLocation() {
        if (this.locationObserver != null) {
            LocationClient.getInstance().deleteObserver(this.locationObserver);
            this.locationObserver = null;
        }
        if (this.loader != null) {
            this.loader.dismiss();
        }
    }

    /**
     * The errorCode, errorDesc and errorDomain keys are added only for a failed result. Every call
     * also stops location updates afterwards.
     */
    public final void sendResult(boolean result, int errorCode, String errorDesc, String errorDomain) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", result);
        if (!result) {
            params.put("errorCode", errorCode);
            params.put("errorDesc", errorDesc);
            params.put("errorDomain", errorDomain);
        }
        postJs(buildJsCall(params));
        stopLocation();
    }

    public final void startLocation(Model params) {
        // Accuracy values at or below 2 request high accuracy. For example, 1 and 2 give true,
        // while 3 gives false.
        boolean highAccuracy = params.accuracy <= 2;
        this.locationObserver = new GpsParams(this, params);
        LocationClient.getInstance().requestLocationUpdates(this.getActivity(), highAccuracy, this.locationObserver);
        // A time of zero or less arms no timeout, so the request waits for the observer alone.
        if (params.time > 0) {
            scheduleTimeout(params.time);
        }
    }

    /**
     * The timer and task are created lazily and reused while they are non-null. cancelTimeout
     * nulls both, so the next call builds new ones.
     */
    public final void scheduleTimeout(long timeoutMs) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not on the main thread.
                    GPSCommand.this.sendResult(false, 4, "系统定位失败", "MTCPLocationDomain");
                    LocationClient.getInstance().deleteObserver(GPSCommand.this.locationObserver);
                    GPSCommand.this.locationObserver = null;
                    LogUtils.debug("MTFJavascriptCommand", "倒计时结束,返回失败结果");
                }
            };
        }
        this.timer.schedule(this.timerTask, timeoutMs);
    }

    public final void cancelTimeout() {
        LogUtils.debug("MTFJavascriptCommand", "倒计时被取消");
        if (this.timer != null) {
            // A cancelled Timer cannot schedule again, which is why the field is nulled here.
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Cancels the pending timeout first, then unregisters the observer and closes the loader.
        cancelTimeout();
        stopLocation();
    }

    @Override
    public void run() {
        requestParams(new GPSLoader(this, Model.class));
    }


    public static class Model implements UnProguard {
        public int accuracy;
        public boolean forbid_auth;
        public boolean loading;
        public int report_type;
        public int time;
    }
}
