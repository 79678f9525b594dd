/*
 * Builds the AB SDK status request. The body is simply appKey hex-decoded to bytes, POSTed to the
 * test or production status endpoint. isValid rejects the call when TeemoContext is absent, when
 * it reports tracking, when the NETWORK switcher is off, or when appKey is not 16 characters.
 */
package abtesting;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.analytics.base.content.Switcher;

import ab.testing.util.FileIo;
import analytics.network.MediaTypes;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * ABT状态请求
 */
public final class ABTestingStatusRequest implements ABTestingRequestProvider {

    public static final String TAG = "e";

    public final String appKey;

    public ABTestingStatusRequest(String appKey) {
        this.appKey = appKey;
    }


    /**
     * Create request
     *
     * @param testEnv 是否测试环境，true为测试环境
     */
    @Override
    public Request toRequest(boolean testEnv) {
        // 16 hex characters decode to 8 body bytes. A null or empty result returns null, which
        // executeRequest reports through onError.
        byte[] requestContent = FileIo.hexToBytes(appKey);
        if (requestContent == null || requestContent.length == 0) {
            TeemoLogger.error(TAG, "ABT status requestContent=null");
            return null;
        }

        // for test environment
        String url;
        if (testEnv) {
            url = "http://test.abtest.example/absdk_status";
        } else {
            url = "https://abtest.example/absdk_status";
        }
        TeemoLogger.debug(TAG, "ABT status url=" + url);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaTypes.mediaType, requestContent));
        return builder.build();
    }

    @Override
    public boolean isValid(Context context) {
        TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext == null) {
            TeemoLogger.info(TAG, "ABTesting teemoContext=null");
            return false;
        }

        // While isTracking() is true, the status request is skipped without logging.
        if (teemoContext.isTracking()) {
            return false;
        }

        // 网络switcher
        if (!teemoContext.isEnabled(Switcher.NETWORK)) {
            TeemoLogger.info(TAG, "ABTesting cancelled refreshing since current NETWORK switcher is Off");
            return false;
        }

        if (TextUtils.isEmpty(appKey) || appKey.length() != 16) {
            TeemoLogger.info(TAG, "ABTesting appKey is invalid");
            return false;
        }

        return true;
    }

}
