/*
 * Request body for a permission check, naming a product, a buyer type and a buyer id.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class PermissionCheckReqData(
  @SerializedName("product_id") val productId: String,
  @SerializedName("buyer_type") val buyerType: Int,
  @SerializedName("buyer_id") val buyerId: String
)
