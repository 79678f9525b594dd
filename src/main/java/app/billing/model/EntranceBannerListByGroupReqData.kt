/*
 * Request body for a banner list lookup, serialized by Gson under snake_case names, with a fixed
 * partition type added.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class EntranceBannerListByGroupReqData(
        @SerializedName("category_group_code") val categoryGroupCode: String,
        @SerializedName("app_id") val appId: Long) {
    /**
     * Body property fixed at 2, so it is serialized but left out of the generated equals, hashCode
     * and copy.
     */
    @SerializedName("material_partition_type")
    val materialPartitionType = 2

    override fun toString(): String {
        return "EntranceBannerListByGroupReqData(category_group_code=$categoryGroupCode, app_id=$appId)"
    }
}
