/*
 * Models a response giving an account's VIP status and its list of rights, decoded by Gson from
 * snake_case keys. The top class wraps one VipInfo and a list of RightsInfo, and VipInfo may nest
 * a Membership. Many properties are private, so other code reads only the public ones, such as
 * isVip, invalidTime and the rights' tips.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class VipInfoByEntranceData(
  @SerializedName("account_type") private val accountType: Int,
  @SerializedName("account_id") private val accountId: String,
  @SerializedName("vip_info") val vipInfo: VipInfo,
  @SerializedName("rights_info") val rightsInfo: List<RightsInfo>
) {
  /**
   * Every parameter has a default, so Kotlin generates a no-argument constructor, and keys missing
   * from the JSON keep these defaults instead of becoming zero or null.
   */
  data class VipInfo(
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("use_vip") private val useVip: Boolean = false,
    @SerializedName("limit_type") val limitType: Int = 0,
    @SerializedName("valid_time") private val validTime: Long = 0,
    @SerializedName("invalid_time") val invalidTime: Long = 0,
    @SerializedName("derive_type") private val deriveType: Int = 0,
    @SerializedName("derive_type_name") private val deriveTypeName: String = "",
    @SerializedName("have_valid_contract") val haveValidContract: Boolean = false,
    @SerializedName("show_renew_flag") val showRenewFlag: Boolean = false,
    @SerializedName("in_trial_period") private val inTrialPeriod: Boolean = false,
    @SerializedName("trial_period_invalid_time") private val trialPeriodInvalidTime: Long = 0,
    @SerializedName("sub_type") private val subType: Int = 0,
    @SerializedName("expire_days") private val expireDays: Int = 0,
    @SerializedName("sub_type_name") private val subTypeName: String = "",
    @SerializedName("membership") private val membership: Membership? = null,
    @SerializedName("active_promotion_status") private val activePromotionStatus: Int = -1,
    @SerializedName("active_product_d") private val activeProductId: Long = -1,
    @SerializedName("active_order_id") private val activeOrderId: Long = -1,
    @SerializedName("show_tips") val showTips: String = "",
  )

  /**
   * A missing id or level key leaves -1, which can be told apart from a real zero.
   */
  data class Membership(
    @SerializedName("id") private val membershipId: Long = -1,
    @SerializedName("display_name") private val displayName: String = " ",
    @SerializedName("level") private val level: Long = -1,
    @SerializedName("level_name") private val levelName: String = "",
  )

  /**
   * commodityCount stays -1 when its key is missing, and showTips and linkWords are the public
   * text fields a caller can read.
   */
  data class RightsInfo(
    @SerializedName("commodity_id") val commodityId: String = "",
    @SerializedName("commodity_name") private val commodityName: String = "",
    @SerializedName("commodity_count") private val commodityCount: Int = -1,
    @SerializedName("commodity_unit") private val commodityUnit: String = "",
    @SerializedName("show_tips") val showTips: String = "",
    @SerializedName("link_words") val linkWords: String = "",
  )
}
