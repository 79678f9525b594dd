/*
 * Carries the encrypted query, body and headers; a null query or body leaves that part unchanged.
 */
package http.encrypt

class EncryptResult(
    val query: String?,
    val body: ByteArray?,
    val headersParam: Map<String, String>
)
