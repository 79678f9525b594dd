/*
 * Sends an encrypted config query to a remote endpoint and passes the verified, decrypted reply to
 * an IPelviBexCallback, retrying failed attempts with growing delays. requestConfig encrypts the
 * JSON query with a fresh AES key and IV, signs the timestamp plus ciphertext, wraps the AES key
 * with the RSA public key into a binary header, and posts the packet. It then checks the reply's
 * RSA signature and decrypts it with the same key and IV. executeWithRetry runs requestConfig
 * through createCallable either inline, sleeping on the calling thread, or through RetryTask,
 * which chains attempts on ThreadUtils threads.
 */
package app.datafinder;

import com.renvozo.library.datafinder.IPelviBexCallback;

import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import analytics.permission.PermissionUtils;
import app.device.info.HashUtils;
import app.device.info.HexUtils;
import app.device.info.JsonParser2;
import app.device.info.RandomUtil;
import app.device.info.ThreadUtils;
import crypto.rsa.AesCipher;
import crypto.rsa.RsaCipher;
import datafinder.log.DataFinderLog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PelviBexClient {

    public static final PelviBexClient INSTANCE = new PelviBexClient();

    /**
     * Returns false when the context is uninitialized, permission is denied, any packing step
     * fails or the HTTP call fails; it returns true once the response succeeds with error code 0,
     * even if parsing or the callback then throws, which ends the retry loops.
     */
    public static Boolean requestConfig(
            final String sdkType,
            final String queryJsonStr,
            final Boolean applyBeta,
            final IPelviBexCallback callback) {
        DataFinderContext context = DataFinderContext.INSTANCE;
        if (!context.isInitialized()) {
            return false;
        }
        if (!PermissionUtils.isAllowed(context, "DFPelviBex")) {
            return false;
        }
        String appKey = DataFinderContext.appKey;
        String rsaKey = DataFinderContext.rsaKey;
        // A new key and IV per call, kept only in local variables; the reply below is decrypted
        // with this same pair.
        byte[] aesKeyBytes = HexUtils.hexToBytes(AesCipher.generateKey());
        byte[] aesIv = HexUtils.hexToBytes(RandomUtil.randomHex(32));
        short etVersion = DataFinderContext.etVersion;
        HashMap<String, String> hashMap = new HashMap<>(8);
        hashMap.put("sdk_type", sdkType);
        hashMap.put("platform", "android");
        hashMap.put("appKey", DataFinderContext.appKey);
        hashMap.put("query", queryJsonStr);
        String requestJson = JsonParser2.toJson(hashMap);
        // A null applyBeta falls back to the context's testMode; the result picks both the
        // endpoint and the HttpClient2 instance.
        boolean isBeta = applyBeta != null ? applyBeta : DataFinderContext.testMode;
        DataFinderLog.instance.debug("DFPelviBex", "req:" + requestJson);

        byte[] reqData;
        try {
            byte[] jsonBytes = requestJson.getBytes(StandardCharsets.UTF_8);
            byte[] dataEncryptBytes = AesCipher.encrypt(aesKeyBytes, jsonBytes, aesIv);
            if (dataEncryptBytes == null) {
                return false;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The digest covers the 8-byte timestamp followed by the ciphertext, and the same
            // timestamp is written into the header, so both carry one value.
            ByteBuffer signBuffer = ByteBuffer.allocate(dataEncryptBytes.length + 8);
            signBuffer.putLong(currentTimeMillis);
            signBuffer.put(dataEncryptBytes);
            byte[] signBytes = HashUtils.digest(signBuffer.array());
            if (signBytes == null) {
                return false;
            }

            // header: etVersion | appKey | timestamp | sign | iv | encrypted aes key
            byte[] headerBytes = null;
            // A do-while(false) block so break can jump to the null check below when RSA wrapping
            // fails.
            do {
                byte[] encryptedKeyBytes;
                try {
                    encryptedKeyBytes = RsaCipher.encryptByPublicKey(rsaKey, aesKeyBytes);
                } catch (Throwable t) {
                    DataFinderLog.instance.error("DFPelviBex", "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + t.getMessage());
                    break;
                }
                // Beyond the wrapped key, the 50 bytes hold the 2-byte version, the 8 app-key
                // bytes and the 8-byte timestamp, leaving 32 bytes for the signature and IV.
                byte[] header = new byte[encryptedKeyBytes.length + 50];
                ByteBuffer headerBuffer = ByteBuffer.wrap(header);
                headerBuffer.putShort(etVersion);
                byte[] appKeyBytes = HexUtils.hexToBytes(appKey);
                // The app key must decode to exactly 8 bytes; otherwise headerBytes stays null and
                // the call returns false.
                if (appKeyBytes.length == 8) {
                    headerBuffer.put(appKeyBytes);
                    headerBuffer.putLong(currentTimeMillis);
                    headerBuffer.put(signBytes);
                    headerBuffer.put(aesIv);
                    headerBuffer.put(encryptedKeyBytes);
                    headerBytes = header;
                } else {
                    DataFinderLog.instance.error("DFPelviBex", "Failed call generateHeader, appKey hex byte len:" + appKeyBytes.length);
                }
            } while (false);

            if (headerBytes == null) {
                return false;
            }

            // packet: type | packet length | header length | header | body
            short headerLength = (short) headerBytes.length;
            // The 7-byte prefix is a 1-byte type, a 4-byte length and a 2-byte header length; for
            // a 306-byte header and 64-byte body, packetLength is 377.
            int packetLength = headerLength + 7 + dataEncryptBytes.length;
            byte[] prefixBytes = new byte[7];
            ByteBuffer prefixBuffer = ByteBuffer.wrap(prefixBytes);
            prefixBuffer.put((byte) 4);
            prefixBuffer.putInt(packetLength);
            prefixBuffer.putShort(headerLength);
            reqData = new byte[packetLength];
            ByteBuffer reqBuffer = ByteBuffer.wrap(reqData);
            reqBuffer.put(prefixBytes);
            reqBuffer.put(headerBytes);
            reqBuffer.put(dataEncryptBytes);
        } catch (Throwable t) {
            DataFinderLog.instance.errorFormat("DFPelviBex", "dct", t);
            return false;
        }

        String requestServerUrl;
        if (isBeta) {
            requestServerUrl = "http://test.remote-settings.example/cloud/config/getConfig/new";
        } else {
            requestServerUrl = "https://remote-settings.example/cloud/config/getConfig/new";
        }
        HttpResponse rsp = HttpClient2.getInstance(isBeta).post(requestServerUrl, reqData);
        if (rsp != null) {
            DataFinderLog.instance.debug("DFPelviBex", "res:" + rsp);
            if (rsp.isSuccess() && rsp.getErrorCode() == 0) {
                try {
                    // response: packet length | header length | status | signature | body
                    ByteBuffer allocate = ByteBuffer.wrap(rsp.getData());
                    int responseLength = allocate.getInt();
                    short responseHeaderLength = allocate.getShort();
                    short status = allocate.getShort();
                    DataFinderLog.instance.debug("DFPelviBex", "s=" + status + ", pl=" + responseLength + ", hl=" + responseHeaderLength);
                    if (status == 1 || status == 2) {
                        // The status short counts toward the header length, so the signature is
                        // responseHeaderLength - 2 bytes, and the body is what remains after the
                        // two length fields and the header. With 300 and 130, that gives a
                        // 128-byte signature and a 164-byte body.
                        byte[] signedHeaderBytes = new byte[(responseHeaderLength - 2)];
                        allocate.get(signedHeaderBytes);
                        byte[] signedBodyBytes = new byte[((responseLength - responseHeaderLength) - 6)];
                        allocate.get(signedBodyBytes);
                        // The signature is checked against the still-encrypted body using the RSA
                        // key.
                        if (!RsaCipher.verify(signedBodyBytes, signedHeaderBytes, rsaKey)) {
                            DataFinderLog.instance.error("DFPelviBex", "ParseResponseData check body sign error.");
                            return false;
                        }
                        byte[] decrypted = AesCipher.INSTANCE.decrypt(aesKeyBytes, signedBodyBytes, aesIv);
                        if (decrypted == null) {
                            DataFinderLog.instance.error("DFPelviBex", "ParseResponseData decrypt body error.");
                            return false;
                        }
                        callback.onCallback(status, decrypted, rsp.getHttpCode(), rsp.getErrorCode(), rsp.isSuccess());
                    } else {
                        // Any other status reaches the callback with an empty body and no
                        // signature check.
                        callback.onCallback(status, new byte[0], rsp.getHttpCode(), rsp.getErrorCode(), rsp.isSuccess());
                    }
                } catch (Throwable t2) {
                    DataFinderLog.instance.errorFormat("DFPelviBex", "dct r-de", t2);
                }
                return true;
            }
        }
        return false;
    }

    public final void executeWithRetry(String queryJsonStr,
                          IPelviBexCallback callback,
                          String sdkType,
                          boolean delayRequest,
                          Boolean applyBeta,
                          int retryCount,
                          long intervalMillis) {
        try {
            // The RetryTask path returns at once; otherwise attempts run inline and block the
            // caller.
            if (delayRequest) {
                new RetryTask(retryCount, intervalMillis).scheduleRetry(
                        createCallable(sdkType, queryJsonStr, callback, applyBeta));
            } else {
                int runAttemptCount = 0;
                long delayMillis = 0; // 第一次不用延时

                AtomicBoolean isRetry = new AtomicBoolean(true);

                Callable<Boolean> callable = createCallable(sdkType, queryJsonStr, callback, applyBeta);

                while (isRetry.get()) {
                    boolean act = callable.call();
                    // With retryCount 3 and intervalMillis 10000, a failing query is tried 4 times
                    // with sleeps of 10000, 20000 and 30000 ms, since each delay adds
                    // intervalMillis to the last.
                    if ((!act) && runAttemptCount < retryCount) {
                        runAttemptCount++;
                        delayMillis = delayMillis + intervalMillis;
                        Thread.sleep(delayMillis);
                        DataFinderLog.instance.debug("DFPelviBex", "execute retry, runAttemptCount:" + runAttemptCount);
                    } else {
                        isRetry.set(false);
                    }
                }

            }
        } catch (Throwable t) {
            // Checked exceptions such as InterruptedException from sleep propagate unchanged.
            throw PelviBexClient.<RuntimeException>sneakyThrow(t);
        }
    }

    public final Callable<Boolean> createCallable(
            final String sdkType,
            final String queryJsonStr,
            final IPelviBexCallback callback,
            final Boolean applyBeta
    ) {
        // Each call builds a new request with a new key and IV.
        return () -> requestConfig(sdkType, queryJsonStr, applyBeta, callback);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original Throwable escape undeclared; call sites write throw
        // before the call so Java treats that path as ending.
        throw (T) thrown;
    }

    /**
     * Carries the attempt count and growing delay across attempts; each attempt is scheduled only
     * by the one before it, so the fields change one attempt at a time.
     */
    public static final class RetryTask {
        public final int maxAttempts;
        public final long intervalMs;
        public int attemptCount;
        public long delayMs;

        public RetryTask(int maxAttempts, long intervalMs) {
            this.maxAttempts = maxAttempts;
            this.intervalMs = intervalMs;
        }

        public static void runAttempt(Callable<Boolean> callable, RetryTask retryTask) {
            try {
                Boolean result = callable.call();
                // Stops on success or once maxAttempts retries have been made; like the inline
                // path, maxAttempts 3 allows 4 calls with delays of 1, 2 and 3 intervals.
                if (result || retryTask.attemptCount >= retryTask.maxAttempts) {
                    DataFinderLog.instance.debug("DFPelviBex", "exe end, r=" + result + " ac:" + retryTask.attemptCount);
                    return;
                }
                retryTask.attemptCount = retryTask.attemptCount + 1;
                retryTask.delayMs += retryTask.intervalMs;
                DataFinderLog.instance.debug("DFPelviBex", "execute retry, ac:" + retryTask.attemptCount);

                // After the delay, scheduleAgain hands the callable back to scheduleRetry, which
                // runs the next attempt through ThreadUtils.execute.
                ThreadUtils.executeDelayed(
                        () -> scheduleAgain(retryTask, callable),
                        retryTask.delayMs
                );

            } catch (Throwable t) {
                // A thrown exception ends the chain; no further attempt is scheduled.
                throw PelviBexClient.<RuntimeException>sneakyThrow(t);
            }
        }

        public static void scheduleAgain(RetryTask retryTask, Callable<Boolean> callable) {
            retryTask.scheduleRetry(callable);
        }

        public final void scheduleRetry(Callable<Boolean> callable) {
            ThreadUtils.execute(() -> runAttempt(callable, this));
        }
    }
}
