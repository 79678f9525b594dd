/*
 * Records use of a function for a count. It sends the same fields as FunctionUserCheckRequest plus
 * a message id.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class FunctionUserConsumeRequest(
    private val appId: String,
    private val functionCode: String,
    private val count: String,
    private val messageId: String
) : SubRequest("/v2/function/user/consume.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(8)
        param["app_id"] = appId
        param["function_code"] = functionCode
        // Platform follows the global AppConfig.isOverseas flag: "3" when overseas, "1" otherwise.
        param["platform"] = if (AppConfig.isOverseas) "3" else "1"
        param["count"] = count
        // message_id is the only parameter this request adds over the check request.
        param["message_id"] = messageId
        return param
    }

    override fun apiName(): String {
        return "talnenix_function_user_consume"
    }
}
