/*
 * Requests popup configuration for an entrance, with app, biz code, business flag, product and
 * popup key taken from the caller.
 */
package app.subscribe.request

import app.billing.model.PopupConfigReqData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class EntrancePopupConfigRequest(private val request: PopupConfigReqData) :
    SubRequest("/v2/entrance/popup_config.json") {
    override fun buildParams(): MutableMap<String, String> {

        // Uses the default capacity; the map receives six keys.
        val param = HashMap<String, String>()

        param["app_id"] = request.app_id
        // Platform comes from the global AppConfig.isOverseas flag, not from the request data: "3"
        // when overseas, "1" otherwise.
        param["platform"] = if (AppConfig.isOverseas) "3" else "1"
        param["entrance_biz_code"] = request.entrance_biz_code
        param["business_flag"] = request.businessFlag
        param["product_id"] = request.productId
        param["popup_key"] = request.popup_key
        return param
    }

    override fun apiName(): String {
        return "talnenix_entrance_popup_config"
    }
}
