/*
 * Builds the binary frame for a gid request and decodes the signed, encrypted reply.
 * buildRequestData gets JSON from the subclass through buildRequestJson and AES-encrypts it with a
 * per-instance key. It then signs the time plus the ciphertext with MD5, wraps the AES key with
 * RSA inside a header, and puts a 7-byte frame in front. decodeResponse checks the reply's RSA
 * signature, decrypts it with that same aesKey and passes the text to the subclass's
 * parseResponse, so the reply must be decoded by the instance that built the request.
 */
package gid.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import storage.config.AnalyticsConfig;
import crypto.rsa.AesCipher;
import crypto.rsa.RsaCipher;
import app.log.Logger;
import app.device.info.HashUtils;
import app.device.info.HexUtils;

public abstract class BaseGidRequest<Response> {

    public final String tag;

    public String appKey;
    /**
     * Filled from config.getAppId(). It is the RSA key used both to wrap aesKey in generateHeader
     * and to verify reply signatures in decodeResponse.
     */
    public String publicKey;
    public final byte[] aesKey;

    public final short protocolVersion;

    public BaseGidRequest(@NonNull AnalyticsConfig config) {
        this.tag = getClass().getSimpleName();

        this.appKey = config.getAppKey();
        this.publicKey = config.getAppId();

        // A fresh key for each instance, decoded from the hex string that AesCipher.generateKey
        // returns. It encrypts the request body and later decrypts the reply.
        this.aesKey = HexUtils.toBytes(AesCipher.generateKey());

        this.protocolVersion = config.getVersion();
    }

    /**
     * 构建请求数据
     *
     * @return 返回10进制字节数组，如果构建失败，则返回null.
     */
    @Nullable
    public byte[] buildRequestData() {
        String jsonData = buildRequestJson();
        Logger.debug(tag, "Gid info jsonData ->" + jsonData);

        if (TextUtils.isEmpty(jsonData)) {
            Logger.error(tag, "Failed call buildRequestData, jsonData isnull.");
            return null;
        }

        byte[] bodyData = encryptBody(jsonData);
        if (bodyData == null) {
            Logger.error(tag, "Failed call buildRequestData, bodyData isnull.");
            return null;
        }

        // One timestamp feeds both the signature and the header, so the signed time and the sent
        // time always match.
        long currentTime = System.currentTimeMillis();
        byte[] bodySign = signBody(bodyData, currentTime);
        if (bodySign == null) {
            Logger.error(tag, "Failed call buildRequestData, bodySign isnull.");
            return null;
        }

        byte[] header = generateHeader(this.protocolVersion, this.appKey, this.publicKey, aesKey, currentTime, bodySign);
        if (header == null) {
            Logger.error(tag, "Failed call buildRequestData, header isnull.");
            return null;
        }

        // Example: a header of 2+8+8+16 bytes plus a 128-byte wrapped key is 162 bytes, and with a
        // 48-byte body the frame size is 162+7+48 = 217.
        final short headerLength = (short) header.length;
        final int size = headerLength + 7 //1 byte(版本号) + 4 Byte（总长度） + 2 byte（头长度） + 头部， short + byte 类型都是有符号的。
                + bodyData.length; // 且默认是大端格式。

        byte[] frameHeader = buildFrameHeader(size, headerLength);

        byte[] buffer = new byte[size];
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.put(frameHeader);
        byteBuffer.put(header);
        byteBuffer.put(bodyData);
        return buffer;
    }

    /**
     * Writes big-endian: a fixed version byte of 1, then the total frame length including these 7
     * bytes, then the header length.
     */
    public byte[] buildFrameHeader(int totalLength, short headerLength) {
        final int fixMathHeaderLen = 7; // 1 byte(版本号) + 4 Byte（总长度） + 2 byte（头长度）
        final byte version = (byte) 1;

        byte[] frameHeader = new byte[fixMathHeaderLen];

        ByteBuffer byteBuffer = ByteBuffer.wrap(frameHeader);
        byteBuffer.put(version);
        byteBuffer.putInt(totalLength);
        byteBuffer.putShort(headerLength);
        return frameHeader;
    }

    /**
     * 构建请求体Json数据
     */
    public abstract String buildRequestJson();

    /**
     * 加密Body
     *
     * @param jsonData 要加密的数据
     * @return 返回加密之后的数据
     */
    @Nullable
    public byte[] encryptBody(String jsonData) {
        byte[] bytes;
        try {
            bytes = jsonData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, "Failed call encryptWithAes, UnsupportedEncodingException.");
            return null;
        }
        return AesCipher.encrypt(this.aesKey, bytes);
    }

    /**
     * 构建请求头
     * <pre>
     *  +--------------+----------+---------+----------+---------------+
     *  |  Version(2)  | appkey(8)| Time(8) | Sign(16) |   AesKey(X)   |
     *  +--------------+----------+---------+----------+---------------+
     * </pre>
     * <p>
     * 说明：
     * <ol>
     * <li>Version，协议版本号，长度2字节.</li>
     * <li>Appkey，通信appkey，长度8字节.</li>
     * <li>Time，时间戳，Unix时间戳，毫秒值，占8字节.</li>
     * <li>Sign，Request Body数据签名，签名数据为8字节Time拼接Body.</li>
     * <li>AesKey，使用RSA公钥加密后的AES秘钥.</li>
     * </ol>
     *
     * @param version   协议版本
     * @param appKey    密钥
     * @param publicKey 公钥
     * @param aesKey    AES解密对称秘钥
     * @param time      时间戳，1970至今的毫秒值
     * @param bodySign  请求数据签名
     * @return 返回请求头字节数组，失败时返回null
     */
    @Nullable
    public byte[] generateHeader(short version, String appKey, String publicKey, byte[] aesKey, long time, byte[] bodySign) {

        byte[] enryptAes;
        try {
            // Any failure here, such as an unusable key string, returns null, which makes
            // buildRequestData return null.
            enryptAes = RsaCipher.encryptByPublicKey(publicKey, aesKey);
        } catch (Exception e) {
            Logger.error(tag, "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }

        final int appKeyLen = 8;
        final int aseKeyEnryptLen = enryptAes.length;
        final int verLen = 2;
        final int timeLen = 8;
        final int signLen = 16;
        final int totalLen = verLen + appKeyLen + aseKeyEnryptLen + timeLen + signLen;

        byte[] bytes = new byte[totalLen];
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.putShort(version);
        byte[] hex = HexUtils.toBytes(appKey);
        // appKey must be hex that decodes to exactly 8 bytes, for example a 16-character hex
        // string; otherwise no header is built.
        if (hex.length != appKeyLen) {
            Logger.error(tag, "Failed call generateHeader, appKey hex byte len:" + hex.length);
            return null;
        }
        byteBuffer.put(hex);
        byteBuffer.putLong(time);
        byteBuffer.put(bodySign);
        byteBuffer.put(enryptAes);
        return bytes;
    }

    /**
     * 对请求body进行签名
     * 签名数据为 8 byte（time) + body bytes
     *
     * @param body 请求数据字节数组
     * @param time 当前时间
     * @return 返回签名字节数组
     */
    @Nullable
    public byte[] signBody(byte[] body, long time) {
        // The time goes first as 8 big-endian bytes, matching the signed layout the header
        // documents. The MD5 result is 16 bytes, which is the size generateHeader reserves for
        // Sign.
        ByteBuffer buffer = ByteBuffer.allocate(body.length + 8);
        buffer.putLong(time);
        buffer.put(body);

        return HashUtils.digest("MD5", buffer.array());
    }

    /**
     * 解析HTTP body返回的字节数组
     */
    @Nullable
    public Response decodeResponse(byte[] bodyBytes){
        // The 8 bytes cover the 4-byte total length, the 2-byte header length and the 2-byte
        // version read below.
        if(bodyBytes == null ||  bodyBytes.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);

        int len = buffer.getInt(); // 数据长度
        short headerLen = buffer.getShort(); //头部长度
        short ver = buffer.getShort();


        String text = null;
        // Versions other than 1 and 2 carry no body to check; the value is passed to parseResponse
        // as a status, with null data.
        if(ver != 1 && ver != 2) {
            return parseResponse(null, ver);
        } else {
            // headerLen counts the 2-byte version plus the signature, so the signature is
            // headerLen - 2 bytes and must fit in the bytes that remain.
            if (headerLen < 2 || headerLen - 2 > buffer.remaining()) {
                Logger.error(tag, "ParseResponseData header length error.");
                return null;
            }
            byte[] sign = new byte[headerLen - 2];
            buffer.get(sign); //获取签名

            // len covers the whole reply, so subtracting 6 removes the length and header-length
            // fields. Example: len 300 and headerLen 130 give a 128-byte signature and 300-130-6 =
            // 164 body bytes.
            int bodyLen = len - headerLen - 6; //除掉前6个字节
            if (bodyLen < 0 || bodyLen > buffer.remaining()) {
                Logger.error(tag, "ParseResponseData body length error.");
                return null;
            }
            byte[] body = new byte[bodyLen];
            buffer.get(body);

            if(!RsaCipher.verify(body, sign, this.publicKey)) {
                Logger.error(tag, "ParseResponseData check body sign error.");
                return null;
            } else {
                // Decrypts with this instance's aesKey, the same key that was sent RSA-wrapped in
                // the request header.
                byte[] result = AesCipher.decrypt(aesKey, body);
                if(result == null) {
                    Logger.error(tag, "ParseResponseData decrypt body error.");
                    return null;
                }
                // Decoded with the platform default charset.
                text = new String(result);
            }
        }

        return parseResponse(text, ver);
    }

    /**
     * 解析返回的文本数据，生成响应对象
     *
     * @param data 服务端返回的文本数据，json 格式
     */
    public abstract Response parseResponse(@Nullable String data, short status);
}
