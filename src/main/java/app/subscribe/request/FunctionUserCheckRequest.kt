/*
 * Asks whether the user may use a function a given number of times, sending app id, function code,
 * count and platform.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class FunctionUserCheckRequest(
    private val appId: String,
    private val functionCode: String,
    private val count: String
) :
    SubRequest("/v2/function/user/check.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(8)
        param["app_id"] = appId
        param["function_code"] = functionCode
        // Platform follows the global AppConfig.isOverseas flag: "3" when overseas, "1" otherwise.
        param["platform"] = if (AppConfig.isOverseas) "3" else "1"
        // count is passed through as the caller's string, unparsed.
        param["count"] = count
        return param
    }

    override fun apiName(): String {
        return "talnenix_function_user_check"
    }
}
