/*
 * Fetches an emergency cloud-control config from the SCC user URL at most once per interval and
 * keeps the decoded result in the secure store. onProcessStart and onAppStart both call
 * startRequestIfDue. It starts a RequestThread unless tracking is on, a request is already
 * running, permission is denied or the last success is too recent. The thread runs
 * requestEmergencyPelviBex, records the success time and clears refreshThread so the next trigger
 * can start again.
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
import app.control.TeemoContext;
import analytics.reporting.ErrorReporter;
import analytics.reporting.TeemoLogger;
import lib.sdk.analytics.core.runtime.contract.Readiness;

public final class EmergencyPelviBexRequester implements ProcessStartObserver, AppLifecycleObserver {

    private RequestThread refreshThread;

    @Override
    public void onProcessStart(Callback<String> param) {

        if (!ErrorReporter.reporter.checkContext("EmergencyPelviBexRequester", "onProcessStart")) {
            return;
        }

        startRequestIfDue();
    }


    /**
     * Returns true once a non-empty response has been decoded, parsed as JSON and stored. The
     * failures handled here return false and leave the stored config unchanged.
     */
    public final boolean requestEmergencyPelviBex() {
        byte[] reqData;
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            TeemoLogger.error("EmergencyPelviBexRequester", "e-cloud, tc is null");
            return false;
        }

        String url = context.getSccUserUrl();
        try {
            // The request body is a JSON object with app_key, app_version and p_v, sent as UTF-8
            // bytes in Base64.
            final JsonBuilder.Builder data = JsonBuilder.wrap(new JSONObject());
            data.put("app_key", context.getAppKey());
            data.put("app_version", AppInfoUtils.getVersionName(context.getContext()));
            data.putValue("p_v", context.getVersion());

            String httpBody = data.get().toString();
            byte[] bytes = httpBody.getBytes(StandardCharsets.UTF_8);
            reqData = Base64.encode(bytes, Base64.DEFAULT);
        } catch (Throwable e) {
            TeemoLogger.error("EmergencyPelviBexRequester", "e-cloud", e);
            return false;
        }

        HttpResponse res = HttpClient2.create(context.isPrivacyAllowed()).post(url, reqData);

        if (res.getBody() == null || res.getBody().length == 0) {
            return false;
        }

        try {
            // A malformed Base64 body throws IllegalArgumentException, which is caught below as a
            // failure.
            byte[] xor = Base64.decode(res.getBody(), Base64.DEFAULT);
            // 使用应用密码作为密钥对数据进行异或解密
            xor = HexUtils.xorWithKey(xor, context.getAppPassword());

            String json = new String(xor, StandardCharsets.UTF_8);
            TeemoLogger.debug("EmergencyPelviBexRequester", "HttpCode:[%s] Body:%s", res.getHttpCode(), json);
            // Parsing rejects anything that is not a JSON object before it is stored. The stored
            // copy is re-serialized and Base64-encoded.
            JSONObject pack = new JSONObject(json);

            byte[] bytes = pack.toString().getBytes(Charsets.UTF_8);
            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            context.getSecureStore().put(GidKeys.EMERGENCY_CLOUD_CONTROL_CONFIG, base64);

            // After a new config is stored, the disk store is reset when one exists.
            Readiness controller = context.getDiskStore();
            if (controller != null) {
                controller.reset();
            }
        } catch (JSONException | IllegalArgumentException e) {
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
        if (!PermissionUtils.isAllowed(context, "EmergencyPelviBexRequester")) {
            return;
        }
        // A missing timestamp reads as 0, so the first trigger passes the interval check.
        long last = context.getSecureStore().getPreferences().getLong("EmergencyCloudLastRequestTime", 0L);
        long now = System.currentTimeMillis();
        long dur = now - last;
        // 5 minutes or 2 hours between requests
        long timeout = context.isPrivacyAllowed()
                ? 300000L
                : 7200000L;
        if (dur < timeout) {
            return;
        }
        TeemoLogger.debug("EmergencyPelviBexRequester", "Request with timeout:[%s, %s]", dur, timeout);
        new EmergencyPelviBexRequester.RequestThread().start();
    }

    public final class RequestThread extends Thread {

        public RequestThread() {

            // refreshThread is set in the constructor, before start, so a trigger arriving while
            // this request runs sees it and returns.
            EmergencyPelviBexRequester.this.refreshThread = this;
            setName("Teemo-EmergencyPelviBexRequester");
        }

        @Override
        public void run() {
            if (requestEmergencyPelviBex()) {
                // Only a success records the time. A failed request is tried again on the next
                // trigger without waiting for the interval.
                long now = System.currentTimeMillis();
                TeemoContext context = TeemoContext.getInstance();
                context.getSecureStore()
                       .getPreferences()
                       .edit()
                       .putLong("EmergencyCloudLastRequestTime", now)
                       .apply();
                TeemoLogger.debug("EmergencyPelviBexRequester", "Refresh emergency cloud control success.");
            }
            refreshThread = null;
        }
    }
}
