/*
 * Builds the redeem-code call from a UseRedeemCodeReqData. The app id is sent as a string, the
 * code unchanged, and device is fixed at "2" for every request.
 */
package app.subscribe.request

import app.billing.model.UseRedeemCodeReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class UseRedeemCodeRequest(private val request: UseRedeemCodeReqData) : SubRequest("/v2/promote/use_redeem_code.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = request.appId.toString()
        map["redeem_code"] = request.redeemCode
        map["device"] = "2"
        return map
    }

    override fun getTag(): String {
        return "talnenix_use_redeem_code"
    }
}
