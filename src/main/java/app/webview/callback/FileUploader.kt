/*
 * Lets an implementation accept file uploads. By default canHandle returns false and uploadFile
 * throws ProtocolException 403, so only overrides do any work.
 */
package app.webview.callback

import com.renvozo.webview.protocol.exception.ProtocolException

interface FileUploader {
    @Throws(Exception::class)
    fun uploadFile(
        appKey: String,
        filePath: String,
        type: String,
        extension: String,
        callback: (Int, Long, Int, String?) -> Unit
    ) { throw ProtocolException(403, "not support") }

    fun canHandle(appKey: String, filePath: String): Boolean { return false }
}
