/*
 * Requests the entrance category list for a category group, filtered by app id, platform and
 * business flag.
 */
package app.subscribe.request

import app.billing.model.EntranceCategoryListByGroupReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceCategoryListByGroupRequest(
    private val request: EntranceCategoryListByGroupReqData
) :
    SubRequest("/v2/entrance/entrance_category_list_by_group.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["category_group_code"] = request.categoryGroupCode
        // Every field except the group code is stringified; no value is left out, even when empty.
        params["app_id"] = request.appId.toString()
        params["platform"] = request.platform.toString()
        params["business_flag"] = request.businessFlag.toString()
        return params
    }

    override fun apiName(): String {
        return "talnenix_get_entrance_category_list_by_group"
    }
}
