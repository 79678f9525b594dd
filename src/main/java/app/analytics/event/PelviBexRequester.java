/*
 * Fetches the cloud-control config from the SCC URL at most once per interval, stores it in the
 * secure store and refreshes the in-memory policy state. onProcessStart and onAppStart both lead
 * to startRequestIfDue. It starts a RequestThread unless tracking is on, a request is already
 * running, permission is denied or the last success is within the interval. The thread runs
 * requestPelviBex, records the success time and then clears refreshThread so later triggers can
 * start another.
 */
package app.analytics.event;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import storage.prefs.GidKeys;
import analytics.permission.PermissionUtils;
import app.device.info.AppInfoUtils;
import app.device.info.HexUtils;
import app.device.info.JsonBuilder;
import gid.request.GidHelper;
import app.control.TeemoContext;
import analytics.reporting.ErrorReporter;
import analytics.reporting.TeemoLogger;
import lib.sdk.analytics.core.runtime.contract.PolicyState;

public final class PelviBexRequester implements ProcessStartObserver, AppLifecycleObserver {

    private RequestThread refreshThread;

    @Override
    public void onProcessStart(Callback<String> param) {

        if (!ErrorReporter.reporter.checkContext("PelviBexRequester", "onProcessStart")) {
            return;
        }

        startRequestIfDue();
    }

    /**
     * Returns true once a non-empty response has been decoded, parsed as JSON and stored. The
     * failures handled here return false and store nothing, and a null context is rejected before
     * any request is made.
     */
    public final boolean requestPelviBex() {
        byte[] reqData;
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            return false;
        }

        String url = context.getSccUrl();
        try {
            // The request body is JSON with app_key, app_version and p_v, encoded as UTF-8 and
            // then Base64.
            final JsonBuilder.Builder data = JsonBuilder.wrap(new JSONObject());
            data.put("app_key", context.getAppKey());
            data.put("app_version", AppInfoUtils.getVersionName(context.getContext()));
            data.putValue("p_v", context.getVersion());

            String httpBody = data.get().toString();
            byte[] bytes = httpBody.getBytes(StandardCharsets.UTF_8);
            reqData = Base64.encode(bytes, Base64.DEFAULT);
        } catch (Throwable e) {
            TeemoLogger.error("PelviBexRequester", "cloud", e);
            return false;
        }

        HttpResponse res = HttpClient2.create(context.isPrivacyAllowed()).post(url, reqData);

        if (res.getBody() == null || res.getBody().length == 0) {
            return false;
        }

        try {
            byte[] xor = Base64.decode(res.getBody(), Base64.DEFAULT);
            // 使用应用密码作为密钥对数据进行异或解密
            xor = HexUtils.xorWithKey(xor, context.getAppPassword());

            String json = new String(xor, StandardCharsets.UTF_8);
            TeemoLogger.debug("PelviBexRequester", "HttpCode:[%s] Body:%s", res.getHttpCode(), json);
            // Parsing before storing rejects bodies that are not a JSON object. JSON and Base64
            // errors are logged and return false.
            JSONObject pack = new JSONObject(json);

            byte[] bytes = pack.toString().getBytes(Charsets.UTF_8);
            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            context.getSecureStore().put(GidKeys.CLOUD_CONTROL_CONFIG, base64);

            // A fresh config clears everything held by the memory policy state, then GidHelper
            // uploads data under that state's name.
            PolicyState controller = context.getMemoryStore();
            if (controller != null) {
                controller.clearAll();
                GidHelper.uploadData(controller.getName());
            }
        } catch (JSONException | IllegalArgumentException e) {
            TeemoLogger.error("PelviBexRequester", "cl-bo", e);
            return false;
        }

        return true;
    }

    @Override
    public void onAppStart() {
        startRequestIfDue();
    }

    @Override
    public void onAppStop() {

    }

    public final void startRequestIfDue() {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc.isTracking()) {
            return;
        }
        if (refreshThread != null) {
            return;
        }
        TeemoContext context = TeemoContext.getInstance();
        if (!PermissionUtils.isAllowed(context, "PelviBexRequester")) {
            return;
        }
        // A missing timestamp reads as 0, so the first trigger on a device passes the interval
        // check.
        long last = context.getSecureStore().getPreferences().getLong("CloudLastRequestTime", 0L);
        long now = System.currentTimeMillis();
        long dur = now - last;
        // 5 minutes or 12 hours between requests
        long timeout = context.isPrivacyAllowed() ? 300000L : 43200000L;
        if (dur < timeout) {
            return;
        }
        TeemoLogger.debug("PelviBexRequester", "Request with timeout:[%s, %s]", dur, timeout);
        new RequestThread().start();
    }

    public final class RequestThread extends Thread {

        public RequestThread() {

            // The thread registers itself in the constructor, before start, so a trigger arriving
            // while this request runs returns early. It runs one step below normal priority.
            PelviBexRequester.this.refreshThread = this;
            setName("Teemo-PelviBexRequester");
            setPriority(Thread.NORM_PRIORITY - 1);
        }

        @Override
        public void run() {
            if (requestPelviBex()) {
                // Only a success stores the time. After a failure, the next app or process start
                // tries again at once.
                long now = System.currentTimeMillis();
                TeemoContext context = TeemoContext.getInstance();
                context.getSecureStore()
                       .getPreferences()
                       .edit()
                       .putLong("CloudLastRequestTime", now)
                       .apply();
                TeemoLogger.debug("PelviBexRequester", "Refresh cloud control success.");
            }
            refreshThread = null;
        }
    }
}
