/*
 * Builds the per-entrance user info query from a VipInfoByEntranceReqData. Platform comes from
 * AppConfig and the other four fields are copied from the model.
 */
package app.subscribe.request

import android.text.TextUtils
import app.subscription.bridge.config.AppConfig
import app.billing.model.VipInfoByEntranceReqData
import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是获取单个代码位会员信息
 */
class UserInfoByEntranceRequest(private val request: VipInfoByEntranceReqData) : SubRequest("/v2/user/info_by_entrance.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        // A null or empty accountId returns an empty map at once, so no key is set at all, not
        // even app_id.
        if (TextUtils.isEmpty(request.accountId)) {
            return map
        }

        map["app_id"] = request.appId
        map["account_type"] = request.accountType
        map["account_id"] = request.accountId
        map["platform"] = if (AppConfig.isOverseas) "3" else "1"
        map["entrance_biz_code"] = request.entranceBizCode
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_vip_info_by_entrance"
    }

}
