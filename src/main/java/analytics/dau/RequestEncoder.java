/*
 * Packs a raw payload into one binary request: gzip, AES encryption with a per-instance session
 * key, a hash over a timestamp, the ciphertext and the channel, then a header that carries that
 * hash and the RSA-encrypted session key, all behind an 8-byte prefix. encode runs these steps in
 * that order. As soon as any step yields null, it logs and returns null. The other public methods
 * are the single steps, which VfRequestEncoder overrides to change the header layout, the prefix
 * version and the cipher.
 */
package analytics.dau;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.log.Logger2;
import app.device.info.HashUtils;
import app.device.info.HexUtils;
import crypto.rsa.AesCipher;
import crypto.rsa.RsaCipher;
import storage.config.AnalyticsConfig;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RequestEncoder {
    public final String appKey;
    public final String deviceId;
    public final short version;
    public final byte type;
    public final byte[] sessionKey;
    public final String channel;

    /**
     * Reads the config once, so later changes to it never reach this encoder; deviceId is filled
     * from getAppId and channel from getDeviceId.
     */
    public RequestEncoder(AnalyticsConfig config) {
        appKey = config.getAppKey();
        deviceId = config.getAppId();
        version = config.getVersion();
        channel = config.getDeviceId();
        // Only the low 8 bits of the SDK version survive the cast; for example 260 becomes 4.
        type = (byte) config.getSdkVersion();
        // Decoded once per instance, and the same bytes both encrypt every body and are
        // RSA-wrapped into every header.
        sessionKey = HexUtils.hexToBytes(AesCipher.getKeyHex());
    }


    @Nullable
    public byte[] buildHeader(byte type, short version, String appKey, String deviceId, byte[] sessionKey, long now, byte[] bodySign) {
        byte[] enKey = null;
        try {
            // A failed RSA wrap returns null, which encode reports as a null header.
            enKey = RsaCipher.encryptByPublicKey(deviceId, sessionKey);
        } catch (Exception e) {
            Logger2.d("DataSecurity", "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }
        // The 40 fixed bytes are 2 version + 1 type + 1 key type + 4 reserved + 8 app key + 8
        // time, which leaves exactly 16 for bodySign; a longer sign makes put throw
        // BufferOverflowException, and a shorter one leaves zeros at the end.
        byte[] dataBytes = new byte[enKey.length + 40];
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        // Protocol Version
        buffer.putShort(version);
        // Datastream Encryption Type
        buffer.put(type);
        // Key Encryption Type
        buffer.put((byte) 44);
        // Other Data
        buffer.putInt(0);
        // Application Id
        byte[] appKeyBytes = HexUtils.hexToBytes(appKey);
        // The app key hex must decode to exactly 8 bytes, for example 16 hex digits; any other
        // length rejects the header.
        if (appKeyBytes.length == 8) {
            buffer.put(appKeyBytes);
        } else {
            Logger2.d("DataSecurity", "Failed call generateHeader, appKey hex byte len:" + appKeyBytes.length);
            return null;
        }

        // This is the same timestamp encode hashed into bodySign, so the header time and the sign
        // agree.
        buffer.putLong(now);
        buffer.put(bodySign);
        buffer.put(enKey);
        return dataBytes;
    }

    public byte[] buildPrefix(int length, short headerLen) {
        // length counts the whole request including these 8 bytes, and headerLen counts the prefix
        // plus the header.
        byte[] result = new byte[2 + 4 + 2];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        // Major Version
        buffer.put((byte) 1);
        // Minor Version
        buffer.put((byte) 4);
        // Request Total Length
        buffer.putInt(length);
        // Header Length
        buffer.putShort(headerLen);
        return result;
    }

    @Nullable
    public byte[] encryptAes(byte[] gzipData) {
        return AesCipher.encrypt(sessionKey, gzipData);
    }

    /**
     * Returns the complete gzip stream, since finish writes the trailer before the bytes are
     * taken, or null after logging if writing fails; offset and length select the slice of
     * rawData.
     */
    public byte[] gzip(byte[] rawData, int offset, int length) {
        byte[] result = null;
        ByteArrayOutputStream byteStream = null;
        GZIPOutputStream gzipStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(rawData, offset, length);
            gzipStream.finish();
            result = byteStream.toByteArray();
        } catch (Exception e) {
            Logger2.d("DataSecurity", "Failed processGzip:" + e.getMessage());
        } finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return result;
    }

    // Body sign -> time + data + channel
    public byte[] buildSignedBody(byte[] rawData, long now, String channel) {
        ByteBuffer buffer;
        // getBytes uses the platform default charset, and a null channel throws here; 100 data
        // bytes and a 5-byte channel give 8 + 100 + 5 = 113 bytes of hash input.
        byte[] channelBytes = channel.getBytes();
        buffer = ByteBuffer.allocate(8 + rawData.length + channelBytes.length);
        buffer.putLong(now);
        buffer.put(rawData);
        buffer.put(channelBytes);
        // The result is whatever HashUtils.digest yields, and buildHeader needs it to be 16 bytes.
        return HashUtils.digest(buffer.array());
    }

    public byte[] encode(@NonNull byte[] rawData) {
        return encode(rawData, 0, rawData.length);
    }

    public byte[] encode(@NonNull byte[] rawData, int offset, int length) {
        String error = null;
        int prefixLen = 2 + 4 + 2;
        byte[] gzipData = gzip(rawData, offset, length);
        if (gzipData == null) {
            error = "Failed call processGzip, data isnull.";
        } else {
            byte[] encryptData = encryptAes(gzipData);
            if (encryptData == null) {
                error = "Failed call encryptWithAes, data isnull.";
            } else {
                //Body Sign
                long now = System.currentTimeMillis();
                // The ciphertext, not the raw data, is hashed, with the same now later written
                // into the header.
                byte[] bodySign = buildSignedBody(encryptData, now, channel);
                if (bodySign == null) {
                    error = "Failed call buildRequestData, bodySign isnull.";
                } else {
                    byte[] header = buildHeader(type, version, appKey,
                            deviceId, sessionKey, now, bodySign);
                    if (header == null) {
                        error = "Failed call buildRequestData, header isnull.";
                    } else {
                        // headerLen includes the 8-byte prefix; if RSA returns 256 bytes, the
                        // header is 296, headerLen is 304, and a 1000-byte ciphertext gives a
                        // 1304-byte request.
                        int headerLen = (short) header.length + prefixLen;
                        int requestDataLen = encryptData.length + headerLen;
                        // The prefix stores headerLen in 2 bytes, so only values up to 32767 fit
                        // as a positive short.
                        byte[] prefixBytes = buildPrefix(requestDataLen, (short) headerLen);
                        byte[] result = new byte[requestDataLen];
                        ByteBuffer finalBuffer = ByteBuffer.wrap(result);
                        finalBuffer.put(prefixBytes);
                        finalBuffer.put(header);
                        finalBuffer.put(encryptData);
                        return result;
                    }
                }
            }
        }

        // Reached only on failure, with error naming the first step that returned null.
        Logger2.d("DataSecurity", error);
        return null;
    }
}
