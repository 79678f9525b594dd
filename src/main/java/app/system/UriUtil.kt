/*
 * Reads one query parameter from a Uri and logs every call. Any exception, such as the one Uri
 * throws for opaque URIs, is printed and turned into a null return.
 */
package app.system

import android.net.Uri
import app.system.log.AppLogger

object UriUtil {
    fun getQueryParameter(uri: Uri, param: String): String? {
        AppLogger.log("UriUtil", "getQueryParameter: ")
        return try {
            uri.getQueryParameter(param)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
