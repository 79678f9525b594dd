/*
 * Describes a banner response decoded with Gson: an optional banner wraps an optional list of
 * materials, and each material gives a type number, an id and several URLs. A missing banner or
 * material_list key leaves that field null.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetBannerData(
  @SerializedName("banner") private val banner: Banner?
) {
  data class Banner(
    @SerializedName("material_list") private val materialList: List<BannerMaterial>? = null
  ) {
    data class BannerMaterial(
      @SerializedName("banner_material_type") val bannerMaterialType: Int,
      @SerializedName("promote_material_id") val promoteMaterialId: Long,
      @SerializedName("cover_url") val coverUrl: String,
      @SerializedName("file_url") val fileUrl: String,
      @SerializedName("skip_url") val skipUrl: String,
      @SerializedName("front_picture_url") private val frontPictureUrl: String
    )
  }
}
