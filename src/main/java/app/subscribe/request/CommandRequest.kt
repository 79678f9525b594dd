/*
 * Sends a command to a URL taken from the caller's data. It adds platform and account fields to
 * the caller's parameter map and copies the caller's headers onto the OkHttp request. The account
 * fields depend on the global AppConfig.isOverseas flag.
 */
package app.subscribe.request

import app.billing.model.CommandRequestData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class CommandRequest(private val requestData: CommandRequestData) :
    SubRequest(requestData.url) {
    override fun buildParams(): MutableMap<String, String> {
        // Writes into requestData.data itself, not into a copy. These keys overwrite any the
        // caller set and stay on the caller's object after the call.
        requestData.data["platform"] = if (AppConfig.isOverseas) "3" else "1"
        // 海外统一提交海外账号
        requestData.data["account_type"] = if (AppConfig.isOverseas) "2" else "1"
        // When overseas, AppConfig.overseasAccountId is sent; otherwise requestData.uid is sent.
        requestData.data["account_id"] =
            if (AppConfig.isOverseas) AppConfig.overseasAccountId else requestData.uid

        return requestData.data
    }

    override fun prepareRequest(requestBuilder: okhttp3.Request.Builder) {
        // Base setup runs first. Builder.header replaces existing values, so any caller header
        // with the same name overrides what the base added.
        super.prepareRequest(requestBuilder)
        for ((key, value) in requestData.header) {
            requestBuilder.header(key, value)
        }
    }

    override fun apiName(): String {
        return "talnenix_command_request"
    }
}
