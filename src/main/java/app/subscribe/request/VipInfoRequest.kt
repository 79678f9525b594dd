/*
 * Builds the vip-info query for one commodity from a VipInfoReqData. Unlike the by-group and
 * by-entrance requests, it sends no platform.
 */
package app.subscribe.request

import android.text.TextUtils
import app.billing.model.VipInfoReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class VipInfoRequest(private val request: VipInfoReqData) : SubRequest("/v2/user/vip_info.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        // A null or empty account_id yields an empty map instead of the four keys.
        if (TextUtils.isEmpty(request.account_id)) {
            return map
        }
        map["app_id"] = request.app_id.toString()
        map["commodity_id"] = request.commodity_id.toString()
        map["account_type"] = request.account_type.toString()
        map["account_id"] = request.account_id
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_vip_info"
    }
}
