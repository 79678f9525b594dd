/*
 * Posts an entrance biz code and a material partition type to the banner-by-biz-code endpoint,
 * copying both fields from the given data unchanged.
 */
package app.subscribe.request

import app.billing.model.BannerByBizCodeData
import com.renvozo.library.talnenix.core.api.SubRequest

class BannerByBizCodeRequest(private val request: BannerByBizCodeData) :
    SubRequest("/v2/entrance/banner_by_biz_code.json") {
    /**
     * Both keys are always set; no value is checked or changed.
     */
    override fun buildParams(): MutableMap<String, String> {
        val mapParam = HashMap<String, String>(4)
        mapParam["entrance_biz_code"] = request.entranceBizCode
        mapParam["material_partition_type"] = request.materialPartitionType
        return mapParam
    }

    override fun apiName(): String {
        return "talnenix_banner_by_biz_code"
    }
}
