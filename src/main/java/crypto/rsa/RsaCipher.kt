/*
 * Public-key RSA helpers working on Base64-encoded X.509 keys. parsePublicKey turns the text into
 * an RSAPublicKey. verify checks an MD5withRSA signature with that key and reduces every failure
 * to false. encryptByPublicKey encrypts data of any length by splitting it into PKCS#1-padded
 * blocks and joining the ciphertexts.
 */
package crypto.rsa

import android.util.Base64
import app.device.info.FileUtils
import java.io.ByteArrayOutputStream
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * RSA 加密算法实现
 *
 */
object RsaCipher {

    /**
     * 验签
     */
    @JvmStatic
    fun verify(data: ByteArray?, sign: ByteArray?, publicKey: String?): Boolean {
        // Any exception, including the message-only ones parsePublicKey throws for a bad key, is
        // printed and turned into false, so callers cannot tell a bad signature from bad input.
        try {
            val rsaPublicKey = parsePublicKey(publicKey)
            val signature = Signature.getInstance("MD5withRSA")
            signature.initVerify(rsaPublicKey)
            signature.update(data)
            return signature.verify(sign)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 公钥加密
     */
    @JvmStatic
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptByPublicKey(publicKey: String?, data: ByteArray): ByteArray {
        // The key is decoded here directly instead of through parsePublicKey, so key problems
        // surface as the declared JCA exceptions.
        val decoded = Base64.decode(publicKey, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(decoded)
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey = keyFactory.generatePublic(x509KeySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val encryptedData: ByteArray
        val inputLen = data.size
        var offSet = 0
        var chunk: ByteArray
        var i = 0
        val out = ByteArrayOutputStream()
        try {
            // Plaintext goes through in slices of at most 117 bytes, each a separate doFinal whose
            // output is one modulus-sized block. For example, 250 bytes are cut as 117, 117 and
            // 16, giving three blocks. Empty data skips the loop and returns an empty array.
            while (inputLen - offSet > 0) {
                chunk = if (inputLen - offSet > 117) {
                    cipher.doFinal(data, offSet, 117)
                } else {
                    cipher.doFinal(data, offSet, inputLen - offSet)
                }
                out.write(chunk, 0, chunk.size)
                i++
                offSet = i * 117
            }
            encryptedData = out.toByteArray()
        } finally {
            FileUtils.closeQuietly(out)
        }
        return encryptedData
    }


    /**
     * 解析公钥
     */
    @Throws(Exception::class)
    fun parsePublicKey(publicKeyStr: String?): RSAPublicKey {
        // Wrapped failures keep only a message (no such algorithm, illegal key, empty key data)
        // and drop the original cause. Other exceptions, such as an IllegalArgumentException from
        // bad Base64, pass through unchanged.
        try {
            val decode: ByteArray = Base64.decode(publicKeyStr, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
            val x509EncodedKeySpec = X509EncodedKeySpec(decode)
            val rsaPublicKey: RSAPublicKey =
                keyFactory.generatePublic(x509EncodedKeySpec) as RSAPublicKey
            return rsaPublicKey
        } catch (e: NoSuchAlgorithmException) {
            throw Exception("无此算法")
        } catch (e: InvalidKeySpecException) {
            throw Exception("公钥非法")
        } catch (e: NullPointerException) {
            throw Exception("公钥数据为空")
        }
    }
}
