/*
 * Assembles one encrypted upload. Client-info JSON, event bytes and an optional file list are each
 * gzipped and AES-encrypted under a key created per instance. A digest over those blocks is framed
 * with the RSA-encrypted AES key, and the whole packet is prefixed with a 12-byte header.
 * buildOnceData is the entry point; buildPacket then calls packData, buildSignedBlock,
 * encryptAndFrame and buildHeader in that order, because each step needs the bytes or sizes
 * produced by the one before.
 */
package g.p.g.u.a.payload;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import apm.upload.ApmContext;
import apm.upload.FileListJson;
import g.p.g.u.a.crypto.CipherUtils;
import g.p.g.u.a.crypto.RsaUtils;
import app.upload.service.ByteUtils;
import app.device.info.HashUtils;
import app.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UploadPacket {


    /**
     * Generated once per instance from a 32-character random string, so every packet built by the
     * same instance shares this AES key.
     */
    public final byte[] key;
    public final String iv;
    public final String publicKey;
    public final short version;
    public final String suffix;

    public UploadPacket(String iv, String publicKey, short version, String suffix) {
        this.key = ByteUtils.toBytes(CipherUtils.randomString());
        this.iv = iv;
        this.publicKey = publicKey;
        this.version = version;
        this.suffix = suffix;
    }

    public static byte[] encryptAndFrame(
            short version,
            String iv,
            String publicKey,
            byte[] aesKey,
            long timestamp,
            byte[] data,
            int anrSize) {
        byte[] encryptedSecret;
        try {
            encryptedSecret = RsaUtils.rsaEncrypt(publicKey, aesKey);
        } catch (Exception e) {
            return null;
        }
        // The fixed part is 41 bytes: version, separator, flags, separator, file-list size, a zero
        // byte, an 8-byte IV, an 8-byte timestamp and 16 bytes for data, followed by the RSA
        // output. data must fit those 16 bytes, or put throws BufferOverflowException.
        byte[] result = new byte[2 + 1 + 2 + 1 + 2 + 1 + 8 + 8 + 16 + encryptedSecret.length];
        ByteBuffer byteBuffer = ByteBuffer.wrap(result);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(version);// 版本号
        byteBuffer.put((byte) 44); // 逗号分隔
        // The flag bits combine to 12 | 32 | 256 = 300, which is written as a little-endian short.
        short features = 0;
        features |= 12;
        features |= 1 << 5;
        features |= 1 << 8;
        byteBuffer.putShort(features);
        byteBuffer.put((byte) 44); // 逗号分隔
        // Narrowed to short, so sizes above 32767 wrap to negative values.
        byteBuffer.putShort((short) anrSize);
        byteBuffer.put((byte) 0);
        byte[] packsIv = ByteUtils.toBytes(iv);
        // The IV must convert to exactly 8 bytes; any other length drops the frame by returning
        // null.
        if (packsIv.length != 8) {
            return null;
        }
        byteBuffer.put(packsIv); // iv
        byteBuffer.putLong(timestamp); // 时间戳
        byteBuffer.put(data);
        byteBuffer.put(encryptedSecret);
        return result;
    }

    public static byte[] buildHeader(int packetSize, short packPart2Len, int anrLen) {
        // Twelve bytes, all little-endian: two one-byte markers of value 1, the total packet
        // length, the second-part length as a short, then anrLen.
        byte[] header = new byte[1 + 1 + 4 + 2 + 4];
        ByteBuffer byteBuffer = ByteBuffer.wrap(header);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 1);
        byteBuffer.putInt(packetSize); // 包长度
        byteBuffer.putShort(packPart2Len);
        byteBuffer.putInt(anrLen);
        return header;
    }

    /**
     * Returns an empty array rather than null for null input or a compression failure, so an
     * absent section adds zero length to the packet.
     */
    public final byte[] packData(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        byte[] compressed;
        // gzip 压缩
        if ((compressed = gzipCompress(data)) == null) {
            return new byte[0];
        }
        data = compressed;
        // aes 加密
        return encryptPayload(data);
    }

    public final byte[] encryptPayload(byte[] data) {
        return CipherUtils.encryptAes(key, data);
    }

    /**
     * The digest input is a big-endian timestamp (the default order of ByteBuffer.allocate, unlike
     * the little-endian frame), then client info, data, file list and the suffix bytes in the
     * platform charset. Null blocks count as empty, and suffix must not be null.
     */
    public final byte[] buildSignedBlock(
            byte[] encryptClientInfo,
            byte[] data,
            byte[] crashData, long timestamp, String suffix) {
        byte[] tmpClientInfo = encryptClientInfo;
        if (encryptClientInfo == null) {
            tmpClientInfo = new byte[0];
        }
        byte[] tmpData = data;
        if (data == null) {
            tmpData = new byte[0];
        }
        byte[] tmpCrash = crashData;
        if (crashData == null) {
            tmpCrash = new byte[0];
        }
        byte[] suffixData = suffix.getBytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + tmpClientInfo.length + tmpData.length + tmpCrash.length + suffixData.length);
        byteBuffer.putLong(timestamp);
        byteBuffer.put(tmpClientInfo);
        byteBuffer.put(tmpData);
        byteBuffer.put(tmpCrash);
        byteBuffer.put(suffixData);
        return HashUtils.digest(byteBuffer.array());
    }

    public byte[] buildPacket(
            long timestamp,
            byte[] clientInfo,
            byte[] data, byte[] fileListData) {
        // 压缩和加密
        int clientInfoPackSize = 0;
        int fileListPackSize = 0;
        byte[] packedCrashData = null;
        byte[] finalPackedData = packData(data);
        // gzip压缩+AES加密
        if (finalPackedData == null) {
            return null;
        }
        byte[] packedClientInfoData = packData(clientInfo);
        if (packedClientInfoData != null) {
            clientInfoPackSize = packedClientInfoData.length;
        }
        packedCrashData = packData(fileListData);
        if (packedCrashData != null) {
            fileListPackSize = packedCrashData.length;
        }
        // 计算签名
        byte[] signature = buildSignedBlock(packedClientInfoData, finalPackedData, packedCrashData, timestamp, suffix);
        if (signature == null) {
            return null;
        }
        // 加密包头
        byte[] encryptedHeader = encryptAndFrame(
                version, iv, publicKey,
                key, timestamp,
                signature, fileListPackSize);
        if (encryptedHeader == null) {
            return null;
        }
        // 构造请求
        short encryptedHeaderSize = (short) encryptedHeader.length;
        // 4 + 8 equals the 12-byte header, so packetSize includes the header itself; for example,
        // a 200-byte frame with blocks of 100, 500 and 0 bytes gives 212 + 600 = 812.
        int packetSize = encryptedHeaderSize + 4 + 8 + clientInfoPackSize + finalPackedData.length + fileListPackSize;
        // The header's anrLen slot receives the client-info block size, while the frame's size
        // field received the file-list block size.
        byte[] packetHeader = buildHeader(packetSize, (short) (encryptedHeaderSize + 4 + 8), clientInfoPackSize);
        byte[] packet = new byte[packetSize];
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(packetHeader);
        byteBuffer.put(encryptedHeader);
        byteBuffer.put(packedClientInfoData);
        byteBuffer.put(finalPackedData);
        byteBuffer.put(packedCrashData);
        return packet;
    }

    /**
     * Here suffix becomes the JSON logType, while the signature uses the instance field suffix;
     * any exception is logged at debug level and yields null.
     */
    public byte[] buildOnceData(
            ApmContext context,
            long timestamp,
            String suffix,
            byte[] events,
            ArrayList<JSONObject> fileList) {
        try {
            String clientInfoJson = ClientInfoBuilder.buildClientInfoBody(context, suffix);
            byte[] packFileList = null;
            if (fileList != null && !fileList.isEmpty()) {
                String fileListJson = FileListJson.buildFileListBody(fileList);
                if (!TextUtils.isEmpty(fileListJson)) {
                    packFileList = fileListJson.getBytes(StandardCharsets.UTF_8);
                }
            }
            byte[] clientInfoData = clientInfoJson.getBytes(StandardCharsets.UTF_8);
            byte[] buildPacket = buildPacket(timestamp, clientInfoData, events, packFileList);
            if (Logger2.isDebugEnabled()) {
                Logger2.debug("Build upload size:" + (buildPacket != null ? buildPacket.length : 0));
            }
            if (Logger2.isDebugEnabled()) {
                // Elapsed time is measured against the packet timestamp, so it is meaningful only
                // when that timestamp was read from the current clock just before the call.
                Logger2.debug("data process cost=" + (System.currentTimeMillis() - timestamp));
            }
            return buildPacket;
        } catch (Exception e) {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug("Failed buildOnceData:" + e.getMessage());
            }
            return null;
        }
    }

    public final byte[] gzipCompress(byte[] data) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            // finish writes the gzip trailer into bos before its bytes are read; both streams are
            // closed afterwards in finally, with close errors ignored.
            data = bos.toByteArray();
            return data;
        } catch (Exception e) {
            // On failure the method returns an empty array, never null.
            data = new byte[0];
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

}
