/*
 * Builds the meidou material-price query from an app id and a MaterialReqData. Ids, client id and
 * preview mode are always sent, and the four optional biz fields go in only when they are
 * non-empty.
 */
package app.subscribe.request

import app.billing.model.MaterialReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class MaterialPriceRequest(private val appId: String, private val materialParams: MaterialReqData) : SubRequest("/v1/meidou/material/price.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = appId
        // Ids are joined with commas, so [12, 34] becomes "12,34", and an empty list still sends
        // the key with an empty value.
        map["material_ids"] = materialParams.materialIds.joinToString(separator = ",")
        map["biz_client_id"] = materialParams.bizClientId
        map["biz_preview_mode"] = materialParams.bizPreviewMode.toString()
        if (materialParams.bizVersionName.isNotEmpty()) map["biz_version"] = materialParams.bizVersionName
        if (materialParams.bizComponentVersion.isNotEmpty()) map["biz_component_version"] = materialParams.bizComponentVersion
        if (materialParams.bizClientOs.isNotEmpty()) map["biz_client_os"] = materialParams.bizClientOs
        if (materialParams.bizClientModel.isNotEmpty()) map["biz_client_model"] = materialParams.bizClientModel
        return map
    }

    override fun getTag(): String {
        return "talnenix_md_material_price"
    }
}
