/*
 * Builds the vip-info-by-group query from a VipInfoByGroupReqData. It sends the app id, group,
 * account, entrance code and a platform derived from AppConfig.
 */
package app.subscribe.request

import android.text.TextUtils
import app.subscription.bridge.config.AppConfig
import app.billing.model.VipInfoByGroupReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class VipInfoByGroupRequest(private val request: VipInfoByGroupReqData) : SubRequest("/v2/user/vip_info_by_group.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        // Without an account_id, whether null or empty, getParams returns the empty map and skips
        // all six keys.
        if (TextUtils.isEmpty(request.account_id)) {
            return map
        }
        map["app_id"] = request.app_id.toString()
        map["vip_group"] = request.vip_group
        map["account_type"] = request.account_type.toString()
        map["account_id"] = request.account_id
        map["platform"] = if (AppConfig.isOverseas) "3" else "1"
        // The model's bizCode is sent under the key entrance_biz_code.
        map["entrance_biz_code"] = request.bizCode
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_vip_info_by_group"
    }
}
