/*
 * Declares suspend hooks that report and fetch AB testing codes. Unless overridden, each one
 * throws ProtocolException with code 403 and "not support".
 */
package app.webview.callback

import android.content.Context
import com.renvozo.webview.protocol.exception.ProtocolException

interface PermissionHandler {
    suspend fun reportABTestingCodes(context: Context, codes: IntArray) { throw ProtocolException(403, "not support") }

    suspend fun getABTestingCodes(context: Context, excludePublishedCodes: Boolean): IntArray { throw ProtocolException(403, "not support") }
}
