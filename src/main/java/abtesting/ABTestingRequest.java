/*
 * Builds the encrypted AB allocation request. isValid checks the key formats and the ABTesting and
 * AbStatusManager gates. toRequest calls buildRequestBody and POSTs the result to the test or
 * production allocation endpoint. buildRequestBody collects identifiers and the global p_type into
 * JSON, encrypts it with encryptKey and prepends a binary header.
 */
package abtesting;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import ab.testing.ABTesting;
import ab.testing.AbStatusManager;
import ab.testing.util.Crypto;
import ab.testing.util.FileIo;
import analytics.core.Teemo;
import analytics.network.MediaTypes;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import com.renvozo.library.analytics.base.content.SensitiveData;
import deviceinfo.helper.EventDeviceInfoHelper;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * ABT请求
 */
public final class ABTestingRequest implements ABTestingRequestProvider {

    /**
     * Static map shared by all instances. setPType writes "p_type" here and every later body reads
     * it; the 2 is only the initial capacity.
     */
    public static final ArrayMap<String, String> globalParams = new ArrayMap<>(2);

    public final String appKey;
    public final String encryptKey;

    public final byte appKeyVersion;

    public ABTestingRequest(String appKey, String encryptKey, byte appKeyVersion) {
        this.appKey = appKey;
        this.encryptKey = encryptKey;
        this.appKeyVersion = appKeyVersion;
    }

    public static void putGlobalParam(String key, String value) {
        globalParams.put(key, value);
    }


    /**
     * Create request
     *
     * @param testEnv 是否测试环境，true为测试环境
     */
    @Override
    public Request toRequest(boolean testEnv) {
        // A null or empty body, meaning buildRequestBody failed, yields null, which executeRequest
        // reports through onError as a NullPointerException.
        byte[] requestContent = buildRequestBody();
        if (requestContent != null && requestContent.length != 0) {
            // for test environment
            String url;
            if (testEnv) {
                url = "http://test.abtest.example/ab_allot";
            } else {
                url = "https://abtest.example/ab_allot";
            }
            TeemoLogger.debug("ABTestingRequest", "requestABTestingCode url=" + url);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaTypes.mediaType, requestContent));
            return builder.build();
        } else {
            TeemoLogger.error("ABTestingRequest", "ABTesting requestContent=null");
            return null;
        }
    }

    @Override
    public boolean isValid(Context context) {
        // appKey must be 16 characters, which hex-decode to the 8-byte AppKey header field.
        // encryptKey must be 32 characters, which hex-decode to 16 key bytes.
        if (TextUtils.isEmpty(appKey) || appKey.length() != 16) {
            TeemoLogger.info("ABTestingRequest", "ABTesting appKey is invalid");
            return false;
        }

        if (TextUtils.isEmpty(encryptKey)
                || encryptKey.length() != 32) {
            TeemoLogger.info("ABTestingRequest", "ABTesting encryptKey is invalid");
            return false;
        }

        // appKeyVersion is a signed byte, so only 1..127 pass; values above 127 wrap to negative
        // and are rejected.
        if (appKeyVersion < 1) {
            TeemoLogger.info("ABTestingRequest", "ABTesting appKeyVersion input error");
            return false;
        }

        // Even with well-formed keys, sending needs ABTesting.canRefresh() and
        // AbStatusManager.isEnabled(context). If either is false, the request is dropped without a
        // log line.
        if (!ABTesting.canRefresh()) {
            return false;
        }

        if (!AbStatusManager.isEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * 创建请求包（JSON）
     * 包结构说明：
     * 协议版本号（１）+ 包大小（４）+ AppKey（８）+ AppKey版本号（１）+ 加密的Body数据体内容（可变）
     *
     * @return 返回要发送的数据包（ｂｙｔｅ［])
     */
    public final byte[] buildRequestBody() {
        // Any exception while collecting fields, encoding or encrypting is logged and turned into
        // null, which toRequest treats as having no body.
        try {
            TeemoContext context = TeemoContext.getInstance();
            Map<String, Object> map = new HashMap<>();

            // gid 为空时不上传
            String gid = Teemo.getGid();
            if (!TextUtils.isEmpty(gid)) {
                context.getSensitiveControl(SensitiveData.GID);
                map.put("gid", gid);
            }

            // uid 为空时不上传
            String meituAccount = EventDeviceInfoHelper.getUid();
            if (!TextUtils.isEmpty(meituAccount)) {
                map.put("meitu_account", meituAccount);
            }

            // The first entry of getAndroidIds is put under "imei" even when it is empty, unlike
            // gid and uid.
            map.put("imei", EventDeviceInfoHelper.getAndroidIds(context)[0]);
            String p_type = globalParams.get("p_type");
            map.put("p_type", p_type == null ? "0" : p_type);
            String json = new JSONObject(map).toString();
            TeemoLogger.debug("ABTestingRequest", json);
            byte[] secretKey = FileIo.hexToBytes(encryptKey);
            byte[] secretData = Crypto.encrypt(json.getBytes("utf-8"), secretKey);
            // The header is 1 protocol byte + 4 length bytes + 8 AppKey bytes + 1 version byte =
            // 14, plus the ciphertext. For example, 32 ciphertext bytes give a packageLen of 46,
            // which is also the length of the array returned below.
            int packageLen = 1 + 1 + 4 + 8 + secretData.length; //　报文总长度
            byte[] lenBytes = FileIo.intToBytes(packageLen, true);
            return FileIo.concat(new byte[]{4},
                    lenBytes, FileIo.hexToBytes(appKey), new byte[]{appKeyVersion}, secretData);
        } catch (Exception e) {
            TeemoLogger.error("ABTestingRequest", e.toString());
            return null;
        }
    }

}
