package app.webview.callback

import android.content.Context
import com.renvozo.webview.protocol.exception.ProtocolException

/**
 * Defaults throw ProtocolException 403, so implementors override only what they support.
 */
interface PermissionHandler {
    suspend fun requestPermissions(context: Context, permissions: IntArray) { throw ProtocolException(403, "not support") }

    suspend fun getPermissionStates(context: Context, requestIfNeeded: Boolean): IntArray { throw ProtocolException(403, "not support") }
}
