/*
 * Requests the entrance banner list for a category group. It sends the group code, app id and
 * material partition type.
 */
package app.subscribe.request

import app.billing.model.EntranceBannerListByGroupReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceBannerListByGroupRequest(private val request: EntranceBannerListByGroupReqData) :
    SubRequest("/v2/entrance/entrance_banner_list_by_group.json") {
    override fun buildParams(): MutableMap<String, String> {
        val mapParam = HashMap<String, String>(8)
        mapParam["category_group_code"] = request.categoryGroupCode
        // The numeric fields appId and materialPartitionType are sent as their toString() text;
        // all three keys are always present.
        mapParam["app_id"] = request.appId.toString()
        mapParam["material_partition_type"] = request.materialPartitionType.toString()
        return mapParam
    }

    override fun apiName(): String {
        return "talnenix_get_entrance_banner_list_by_group"
    }
}
