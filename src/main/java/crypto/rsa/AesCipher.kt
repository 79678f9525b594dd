/*
 * run picks the mode from the iv argument: null selects ECB and any other value selects CBC with
 * that IV. With PKCS5 padding, the output is the input rounded up to the next full 16-byte block,
 * so 20 bytes give 32 and 16 bytes also give 32. The three-argument encrypt and encryptWithIv
 * behave the same.
 */
package crypto.rsa

import app.device.info.HexUtils
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES for the analytics payloads: ECB with a session key, or CBC with a key and an IV
 * (PKCS5 padding both). A failure gives null.
 */
object AesCipher {
    private val random = SecureRandom()

    /** A new 128-bit key as hex. */
    @JvmStatic
    fun generateKey(): String {
        // 16 random bytes from SecureRandom, handed to HexUtils.encodeHex.
        val key = ByteArray(16)
        random.nextBytes(key)
        return HexUtils.encodeHex(key)
    }

    @JvmStatic
    fun getKeyHex(): String = generateKey()

    @JvmStatic
    fun encrypt(key: ByteArray?, data: ByteArray?): ByteArray? = run(Cipher.ENCRYPT_MODE, key, data, null)

    @JvmStatic
    fun encrypt(key: ByteArray?, data: ByteArray?, iv: ByteArray?): ByteArray? = run(Cipher.ENCRYPT_MODE, key, data, iv)

    @JvmStatic
    fun encryptWithIv(key: ByteArray?, data: ByteArray?, iv: ByteArray?): ByteArray? = run(Cipher.ENCRYPT_MODE, key, data, iv)

    @JvmStatic
    fun decrypt(key: ByteArray?, data: ByteArray?): ByteArray? = run(Cipher.DECRYPT_MODE, key, data, null)

    fun decrypt(key: ByteArray?, data: ByteArray?, iv: ByteArray?): ByteArray? = run(Cipher.DECRYPT_MODE, key, data, iv)

    private fun run(mode: Int, key: ByteArray?, data: ByteArray?, iv: ByteArray?): ByteArray? {
        if (key == null || data == null) return null
        return try {
            val spec = SecretKeySpec(key, "AES")
            val cipher: Cipher
            if (iv == null) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                cipher.init(mode, spec)
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(mode, spec, IvParameterSpec(iv))
            }
            cipher.doFinal(data)
        } catch (e: Exception) {
            null
        }
    }
}
