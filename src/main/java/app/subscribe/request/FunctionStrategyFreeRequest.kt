/*
 * Builds parameters for the free-function-strategy call. The four constructor strings pass through
 * unchanged and platform comes from AppConfig, so each call sends exactly five keys.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class FunctionStrategyFreeRequest(private val appId: String,
                                  private val functionCode: String,
                                  private val count: String,
                                  private val queryGroup: String) : SubRequest("/v2/function/strategy/free.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = appId
        map["function_code"] = functionCode
        // This is "3" when AppConfig.isOverseas is true and "1" otherwise, read on each call
        // rather than fixed at construction.
        map["platform"] = if (AppConfig.isOverseas) "3" else "1"
        map["count"] = count
        map["query_group"] = queryGroup
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_function_strategy_free"
    }
}
