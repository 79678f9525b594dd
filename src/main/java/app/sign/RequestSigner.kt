package app.sign

import java.security.MessageDigest

/**
 * Signs the content API's request parameters: the MD5 (lower-case hex) of the parameters sorted by
 * name and joined as name=value&name=value, the "sign" parameter itself left out.
 */
object RequestSigner {

    @JvmStatic
    fun sign(params: Map<String, String>): String {
        val source = params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
