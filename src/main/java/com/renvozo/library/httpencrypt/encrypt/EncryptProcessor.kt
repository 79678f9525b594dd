/*
 * Encrypts request data with AES-CBC under a random key and IV that are each created once per
 * process. aesEncrypt and encryptToBase64 share that one key and IV, so every payload from this
 * process uses them. toEncryptInfoJson emits an RSA-wrapped, Base64-encoded copy of the key and IV
 * together with a path's fields as JSON. If RSA wrapping fails once, aesInfo stays null and
 * toEncryptInfoJson returns null from then on.
 */
package com.renvozo.library.httpencrypt.encrypt

import android.util.Base64
import android.util.Log
import http.encrypt.debugLog
import com.renvozo.library.httpencrypt.HttpClient
import com.renvozo.library.httpencrypt.list.UrlEncryptPath
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptProcessor {

    private val rsaPublicKeyBytes: ByteArray by lazy { Base64.decode("", Base64.NO_WRAP) }
    private val aesKey: ByteArray by lazy { generateRandomBytes() }
    private val aesIv: ByteArray by lazy { generateRandomBytes() }

    private val aesInfo by lazy {
        try {
            // The key fills bytes 0-15 and the IV fills bytes 16-31 of this 32-byte block, so the
            // order of the two copies defines the layout.
            val data = ByteArray(aesKey.size + aesIv.size) // create a new array to store aesKey and aesIv
            System.arraycopy(aesKey, 0, data, 0, aesKey.size) // copy AES_KEY to the new array
            System.arraycopy(aesIv, 0, data, aesKey.size, aesIv.size) // copy AES_IV to the new array
            val encryptData = rsaEncrypt(data)
            Base64.encodeToString(encryptData, Base64.NO_WRAP)
        } catch (e: Throwable) {
            null
        }
    }

    @JvmStatic
    fun aesEncrypt(data: ByteArray): ByteArray? {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keySpec = SecretKeySpec(aesKey, "AES")
            val ivSpec = IvParameterSpec(aesIv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            cipher.doFinal(data)
        } catch (e: Exception) {
            if (debugLog) Log.e("", "encrypt error", e)
            null
        }
    }

    @JvmStatic
    fun encryptToBase64(text: String): String? {
        // A null from aesEncrypt passes through, so callers get null rather than an empty string
        // when encryption fails.
        return aesEncrypt(text.toByteArray(StandardCharsets.UTF_8))?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }

    @JvmStatic
    fun toEncryptInfoJson(encryptEntity: UrlEncryptPath): String? {
        if (null != aesInfo) {
            val encryptInfo = EncryptInfo(
                "",
                aesInfo!!,
                encryptEntity.fields
            )
            return HttpClient.gson.toJson(encryptInfo)
        }
        return null
    }

    /**
     * Sixteen bytes serve both as an AES-128 key and as the one-block IV that CBC needs.
     */
    private fun generateRandomBytes(): ByteArray {
        val random = SecureRandom()
        val result = ByteArray(16)
        random.nextBytes(result)
        return result
    }


    /**
     * 使用RSA公钥加密AES密钥和IV
     * @param data 待加密的数据
     * @return 加密后的数据
     */
    private fun rsaEncrypt(data: ByteArray): ByteArray {
        val byteKey: ByteArray = rsaPublicKeyBytes
        // The key bytes must be an X.509 SubjectPublicKeyInfo encoding, or generatePublic throws.
        val X509publicKey = X509EncodedKeySpec(byteKey)
        val kf = KeyFactory.getInstance("RSA")
        val rsaPublicKey = kf.generatePublic(X509publicKey)
        // PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes; the 32-byte block
        // fits keys of 512 bits or more.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)
        return cipher.doFinal(data)
    }
}
