/*
 * Builds the rights-list query. App id, platform, account type and account id are always sent,
 * while type, merchant, category, page and count are added only when they are set.
 */
package app.subscribe.request

import app.billing.model.RightsListRequest as RightsListReqData
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是权益列表
 */
class RightsListRequest(private val request: RightsListReqData, private val platform: TalneNixAppOptions.Channel) : SubRequest("/v2/user/rights_list.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(16)
        map["app_id"] = request.appId.toString()
        // platform here comes from the constructor's channel rather than AppConfig: "1" for
        // Channel.DEFAULT and "3" for any other value.
        map["platform"] = if (platform == TalneNixAppOptions.Channel.DEFAULT) "1" else "3"
        map["account_type"] = request.accountType.toString()
        map["account_id"] = request.accountId
        // Ints equal to -1 and empty strings are left out, so page 2 with count -1 sends page
        // only.
        if (request.type != -1) map["type"] = request.type.toString()
        if (request.merchant.isNotEmpty()) map["merchant"] = request.merchant
        if (request.category.isNotEmpty()) map["category"] = request.category
        if (request.page != -1) map["page"] = request.page.toString()
        if (request.count != -1) map["count"] = request.count.toString()

        return map
    }

    override fun getTag(): String {
        return "talnenix_rights_list"
    }
}
