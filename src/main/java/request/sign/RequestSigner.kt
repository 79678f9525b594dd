/*
 * Turns an outgoing request into a map of signature header names and values. buildSignedHeaders is
 * the entry point: it records the application Context, encodes the app id and URL path, may
 * re-encrypt ConfigHolder.data, packs the app info into a packet, and builds the sign source from
 * query values and body. computeSignHeaders then feeds these to NativeSign through one handle in a
 * fixed order and reads the header pairs back. cachedAppInfo and ConfigHolder are shared state
 * that every call reads or writes.
 */
package request.sign

import android.content.Context
import android.media.MediaCodec
import android.media.MediaPlayer
import android.util.Log
import app.config.ConfigHolder
import app.crypto.StringDecoder
import com.renvozo.library.httpsign.algorithm.NativeSign
import app.device.info.HexUtils
import request.sign.codec.encoder.PaddingEncoder
import request.sign.codec.packet.PacketBuilder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 请求签名计算器。
 *
 * 负责构建签名源字符串，通过 NativeSign 生成签名头，
 * 并返回可直接添加到 HTTP 请求头的签名头 map。
 */
object RequestSigner {

    /** 用于从请求头 map 中取出签名密钥的键名 */
    val signKeyName: String = StringDecoder.decode("QuXGO7mbYtHWXDcJ")

    /**
     * Filled by the first getAppInfo call and reused after that, even when a different Context is
     * passed.
     */
    var cachedAppInfo: String? = null

    /**
     * 构建签名源字符串
     *
     * 拼接规则：
     * 1. 将 Query Map 按 key 字典序排序后，拼接所有 value
     * 2. 然后拼接编码后的请求体
     */
    fun buildSignSource(
        queryMap: Map<String, String>,
        body: ByteArray?
    ): String {
        // Copies the entries before sorting so the caller's map is left unchanged. Only the values
        // are joined; keys just set the order.
        val entries = queryMap.entries.toMutableList()
        entries.sortWith(KeyComparator())
        // Example: {b="2", a="1"} with a null body gives "12". With a body, the hex of the body
        // bytes is appended after the values. An empty map with a null body gives "".
        return buildString {
            entries.forEach { (_, value) -> append(value) }
            body?.let {
                append(HexUtils.encodeHex(it))
            }
        }
    }

    /**
     * 获取应用信息字符串：{packageName},{versionCode},,android
     */
    fun getAppInfo(context: Context): String {
        // Example: package "com.demo" with versionCode 5 is cached as "com.demo,5,,android". A
        // missing package makes getPackageInfo throw, and nothing is cached.
        if (cachedAppInfo == null) {
            val appPackage = context.packageName
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            cachedAppInfo = "$appPackage,$versionCode,,android"
        }
        return cachedAppInfo!!
    }

    /**
     * 通过 NativeSign JNI 计算签名
     */
    fun computeSignHeaders(
        appId: String,
        appIdEncoded: ByteArray,
        signKey: String?,
        path: String,
        signSource: String,
        appInfo: ByteArray
    ): Map<String, String> {
        // The first element of the LongArray returned by call 106 is the handle that all later
        // calls pass. The inputs are sent in this fixed order before the header pairs are read
        // with 154.
        val handle = NativeSign.send(0L, 106, null) as LongArray
        NativeSign.send(handle[0], 122, appId)
        NativeSign.send(handle[0], 123, appIdEncoded)
        NativeSign.send(handle[0], 124, signKey)
        NativeSign.send(handle[0], 125, path)
        NativeSign.send(handle[0], 126, signSource)
        NativeSign.send(handle[0], 138, appInfo)
        // 由 ConfigHolder.state 驱动的状态循环，退出后继续取签名头
        var state = ConfigHolder.state
        // Every exception inside the loop is swallowed, except in 102393, where one ends the loop.
        // Example: a state not listed falls to else and becomes 102391, then 1098470, which runs
        // the reflection step and exits. Starting at 10239 exits at once when ConfigHolder.task is
        // null. Otherwise it runs the reflection step, and the next pass goes to 1098475 and exits
        // there.
        loop@ while (true) {
            when (state) {
                10239 -> {
                    state = 1098475
                    if (ConfigHolder.task == null) {
                        break@loop
                    }
                    try {
                        // Looks up the class named by ConfigHolder.key and sets its field named
                        // ConfigHolder.methodName to "". Passing the Class as the target object
                        // only works for a static field.
                        val classes = Class.forName(ConfigHolder.key)
                        val declaredField = classes.getDeclaredField(ConfigHolder.methodName)
                        declaredField.isAccessible = true
                        declaredField.set(classes, "")
                    } catch (e: Exception) {
                    }
                }
                102390 -> state = 102393
                102391 -> state = 1098470
                102393 -> {
                    try {
                        val player = MediaPlayer()
                        player.setDataSource(ConfigHolder.key)
                        player.prepareAsync()
                    } catch (e: Exception) {
                        break@loop
                    }
                }
                109846 -> {
                    try {
                        (ConfigHolder.task as MediaCodec).start()
                    } catch (e: Exception) {
                    }
                    break@loop
                }
                109847 -> {
                }
                1098470 -> {
                    try {
                        val classes = Class.forName(ConfigHolder.key)
                        val declaredField = classes.getDeclaredField(ConfigHolder.methodName)
                        declaredField.isAccessible = true
                        declaredField.set(classes, "")
                    } catch (e: Exception) {
                    }
                    break@loop
                }
                1098475 -> {
                    try {
                        val player = MediaPlayer()
                        player.setDataSource(ConfigHolder.methodName)
                        player.prepare()
                    } catch (e: Exception) {
                    }
                    break@loop
                }
                else -> state = 102391
            }
        }
        // The native result is read as a flat array of name, value, name, value. The handle is
        // used once more, with 107, after the headers are taken.
        val headers = NativeSign.send(handle[0], 154, null) as Array<String>
        NativeSign.send(handle[0], 107, null)
        val headerMap = mutableMapOf<String, String>()
        // Needs an even length, because an odd count makes headers[i + 1] go out of bounds. A
        // repeated name keeps its last value.
        for (i in headers.indices step 2) {
            headerMap[headers[i]] = headers[i + 1]
        }
        return headerMap
    }

    /**
     * 构建签名头 map，供 [SigningInterceptor] 使用。
     */
    fun buildSignedHeaders(
        context: Context,
        appId: String,
        url: String,
        queryMap: Map<String, String>,
        headerMap: Map<String, String>?,
        body: ByteArray?
    ): Map<String, String> {
        // applicationContext is stored rather than the passed Context, so the holder does not keep
        // a caller's Activity alive.
        AppContextHolder.context = context.applicationContext
        val appIdEncoded = PaddingEncoder(1).encode(appId.toByteArray())
        val path =  HexUtils.encodeHex(PaddingEncoder(1).encode(extractPath(url).toByteArray()))
        val algorithm = ConfigHolder.methodName
        val cipherKey = ConfigHolder.key
        val transformation = ConfigHolder.transformation
        // For "RSA" or "AES", ConfigHolder.data is replaced by its encryption. Both the key and
        // the IV are the bytes of ConfigHolder.key. A null key, a non-ByteArray data or a cipher
        // failure is caught and logged, and data stays unchanged. Any other algorithm name skips
        // this step.
        if ("RSA" == algorithm) {
            try {
                val instance = Cipher.getInstance(transformation)
                val spec = SecretKeySpec(cipherKey!!.toByteArray(), "RSA")
                instance.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(cipherKey.toByteArray()))
                ConfigHolder.data = instance.doFinal(ConfigHolder.data as ByteArray)
            } catch (e: Exception) {
                Log.e("Encrypt", "encrypt error", e)
            }
        } else if ("AES" == algorithm) {
            try {
                val instance = Cipher.getInstance(transformation)
                val spec = SecretKeySpec(cipherKey!!.toByteArray(), "AES")
                instance.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(cipherKey.toByteArray()))
                ConfigHolder.data = instance.doFinal(ConfigHolder.data as ByteArray)
            } catch (e: Exception) {
                Log.e("Encrypt", "encrypt error", e)
            }
        }
        // The packet starts with the encoded app id, and the app info string bytes are written
        // after it. build() gives the bytes sent with 138.
        val packet = PacketBuilder.create(
            PacketBuilder.TYPE
        , appIdEncoded)
        packet.write(getAppInfo(context).toByteArray())
        val appInfo = packet.build()
        val signSource = buildSignSource(queryMap, body)
        // A null headerMap, or one without the decoded key name, gives a null signKey, and that
        // null is still sent to the native side.
        val signKey = headerMap?.get(signKeyName)
        return computeSignHeaders(appId, appIdEncoded, signKey, path, signSource, appInfo)
    }

    private class KeyComparator : Comparator<Map.Entry<String, String>> {
        override fun compare(o1: Map.Entry<String, String>, o2: Map.Entry<String, String>): Int {
            // compareValues on two Strings uses natural String order, so uppercase keys sort
            // before lowercase ones.
            return compareValues(o1.key, o2.key)
        }
    }
}
