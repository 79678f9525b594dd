/*
 * Variant of RequestEncoder whose requests carry a random 16-byte IV: AES runs with that IV, the
 * header grows by 16 bytes to hold it between the body sign and the wrapped key, and the prefix
 * reports minor version 5. The parent's encode is unchanged and picks up these overrides.
 */
package analytics.dau;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.log.Logger2;
import app.device.info.HexUtils;
import app.device.info.RandomUtil;
import crypto.rsa.AesCipher;
import crypto.rsa.RsaCipher;
import storage.config.AnalyticsConfig;

import java.nio.ByteBuffer;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VfRequestEncoder extends RequestEncoder {
    /**
     * Made once per instance and reused for each encryptAes call and each header.
     */
    public final byte[] ivKey;

    public VfRequestEncoder(AnalyticsConfig config) {
        super(config);
        // 32 hex digits decode to the 16 bytes that the header reserves for the IV.
        String ivKeyHex = RandomUtil.randomHexString(32);
        ivKey = HexUtils.hexToBytes(ivKeyHex);
    }

    @Override
    @Nullable
    public byte[] buildHeader(byte type, short version, String appKey, String deviceId, byte[] sessionKey, long now, byte[] bodySign) {
        byte[] enKey = null;
        try {
            enKey = RsaCipher.encryptByPublicKey(deviceId, sessionKey);
        } catch (Exception e) {
            Logger2.d("VFDataSecurity", "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }
        // 56 is the parent's 40 fixed bytes plus 16 for ivKey, and bodySign must still be 16
        // bytes.
        byte[] dataBytes = new byte[enKey.length + 56];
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
        if (appKeyBytes.length == 8) {
            buffer.put(appKeyBytes);
        } else {
            Logger2.d("VFDataSecurity", "Failed call generateHeader, appKey hex byte len:" + appKeyBytes.length);
            return null;
        }

        buffer.putLong(now);
        buffer.put(bodySign);
        buffer.put(ivKey);
        buffer.put(enKey);
        return dataBytes;
    }

    @Override
    public byte[] buildPrefix(int length, short headerLen) {
        byte[] result = new byte[2 + 4 + 2];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        // Major Version
        buffer.put((byte) 1);
        // Minor Version
        buffer.put((byte) 5);
        // Request Total Length
        buffer.putInt(length);
        // Header Length
        buffer.putShort(headerLen);
        return result;
    }

    @Nullable
    @Override
    public byte[] encryptAes(byte[] gzipData) {
        // Uses the parent's session key with ivKey as the IV; each header carries that same ivKey.
        return AesCipher.encryptWithIv(sessionKey, gzipData, ivKey);
    }
}
