/*
 * Runs one gid refresh from start to finish on whatever thread executes it. Two pieces of shared
 * state are involved: RetryPolicy's singleton stage and last error code, and GidHelper's static
 * retry counter and cached info. On the success path, the secure store is written first.
 * GidHelper's cached info is cleared and its gid is set only after that, and the broadcast goes
 * out last.
 */
package gid.request;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import app.log.Logger2;
import com.renvozo.library.analytics.gid.GidInfo;
import storage.config.AnalyticsConfig;
import storage.prefs.GidKeys;

/**
 * Asks the GID server for this device's gid (GidInfoRequest, to {@link GidApi#refreshUrl}), stores
 * the answer in the secure store, and broadcasts the change. A failed request is counted and
 * retried while retries are left.
 */
public class GidRefreshTask implements Runnable {
    public final AnalyticsConfig config;

    public GidRefreshTask(AnalyticsConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        // elapsedRealtime is monotonic, so a wall-clock change during the request cannot skew the
        // reported duration.
        long start = SystemClock.elapsedRealtime();
        GidInfo old = GidHelper.getGidInfo(config);
        GidInfoRequest request = new GidInfoRequest(config, new GidInfo(config), old);
        byte[] data = request.buildRequestData();
        // A request that cannot be built is tracked with code 1001 and ends here without using a
        // retry.
        if (data == null) {
            GidStatistics.trackGetGidFail(1001, 1, RetryPolicy.getInstance().getStage(), "request");
            return;
        }
        HttpResponse response = HttpClient2.getHttpClient(config.isPrivacyAllowed()).post(GidApi.refreshUrl(config), data);
        // A response without a body skips decoding and is handled the same as an undecodable one
        // or one with an empty id.
        GidInfo info = response.getBody() == null ? null : request.decodeResponse(response.getBody());
        if (info == null || TextUtils.isEmpty(info.getId())) {
            RetryPolicy.getInstance().setLastErrorCode(response.getStatusCode());
            GidStatistics.trackGetGidFail(response.getStatusCode(), 1, RetryPolicy.getInstance().getStage(),
                    response.getError() == null ? "" : response.getError());
            // Each failed run uses up one unit of GidHelper's shared retryCount; once it reaches
            // 0, a failure simply ends.
            if (GidHelper.retryCount > 0) {
                GidHelper.retryCount--;
                GidHelper.retryRefresh(config);
            }
            return;
        }
        config.getSecureStore().putString(GidKeys.GID, info.getBinaryString());
        GidHelper.clearCachedInfo();
        GidHelper.setGid(info.getId());
        // The elapsed time is cast to int milliseconds and passed as both duration arguments.
        int duration = (int) (SystemClock.elapsedRealtime() - start);
        GidStatistics.trackGetGidSuccess(RetryPolicy.getInstance().getStage(), duration, duration, false, info.getStatus());
        Logger2.debug("GidRefreshTask", "gid " + info.getId() + " status " + info.getStatus());
        if (config.getContext() != null) {
            JSONObject json = new JSONObject();
            // A failing put is swallowed, and the broadcast is still sent, possibly with fewer
            // fields.
            try {
                json.put("mId", info.getId());
                json.put("mStatus", info.getStatus());
            } catch (Exception ignored) {
            }
            Intent intent = new Intent(GidBroadcasts.changedAction);
            intent.putExtra(GidBroadcasts.changedEvent, json.toString());
            // Setting the package restricts delivery to receivers inside this app.
            intent.setPackage(config.getContext().getPackageName());
            config.getContext().sendBroadcast(intent);
        }
    }
}
