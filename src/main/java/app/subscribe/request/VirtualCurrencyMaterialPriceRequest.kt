/*
 * Builds the virtual-currency material-price query from an app id and a MaterialReqData. It sends
 * the same keys under the same rules as the meidou material-price request, to a different path and
 * under a different tag.
 */
package app.subscribe.request

import app.billing.model.MaterialReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class VirtualCurrencyMaterialPriceRequest(private val appId: String, private val materialParams: MaterialReqData) : SubRequest("/v1/virtual/currency/material/price.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = appId
        map["material_ids"] = materialParams.materialIds.joinToString(separator = ",")
        map["biz_client_id"] = materialParams.bizClientId
        map["biz_preview_mode"] = materialParams.bizPreviewMode.toString()

        // Each of the four optional biz fields is added only when it is non-empty, so with only
        // bizClientOs set, biz_client_os is the one extra key.
        if (materialParams.bizVersionName.isNotEmpty()) map["biz_version"] = materialParams.bizVersionName
        if (materialParams.bizComponentVersion.isNotEmpty()) map["biz_component_version"] = materialParams.bizComponentVersion
        if (materialParams.bizClientOs.isNotEmpty()) map["biz_client_os"] = materialParams.bizClientOs
        if (materialParams.bizClientModel.isNotEmpty()) map["biz_client_model"] = materialParams.bizClientModel
        return map
    }

    override fun getTag(): String {
        return "talnenix_my_material_price"
    }
}
