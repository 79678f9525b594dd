/*
 * Request body for a category list lookup by group code and app id, adding fixed business flag and
 * platform values.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class EntranceCategoryListByGroupReqData(
        @SerializedName("category_group_code") val categoryGroupCode: String,
        @SerializedName("app_id") val appId: Long) {

    /**
     * Body properties, so both are sent but ignored by the generated equals, hashCode and copy.
     */
    @SerializedName("business_flag")
    val businessFlag = 0
    @SerializedName("platform")
    val platform = 1

    override fun toString(): String {
        return "EntranceCategoryListByGroupReqData(category_group_code=$categoryGroupCode, app_id=$appId)"
    }
}
