/*
 * Carries the Context for request setup plus routing fields that are read-only from outside: an
 * enabled flag, primary and backup URLs, and the 301/302 handling strategy, which defaults to
 * FOLLOW_HTTP_DIRECT.
 */
package app.cache.config2

import android.content.Context
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy

class RequestOptions(val context: Context) {

    var enabled: Boolean = false
        private set

    var primaryUrl: String? = null
        private set

    var backupUrl: String? = null
        private set

    /** http301/302 的处理策略 */
    var retryStrategy: HttpMovedRetryStrategy = HttpMovedRetryStrategy.FOLLOW_HTTP_DIRECT
        private set
}
