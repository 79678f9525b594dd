/*
 * Holds a shared application Context that every signing call refreshes.
 */
package request.sign

import android.content.Context

// 保存应用级 Context，在构建签名头时设置
object AppContextHolder {
    /**
     * Stays null until the first buildSignedHeaders call, and each later call overwrites it.
     */
    var context: Context? = null
}
