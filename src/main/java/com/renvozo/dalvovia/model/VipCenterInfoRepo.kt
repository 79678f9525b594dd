/*
 * Holds the VIP center response, which Gson fills by mapping snake_case JSON keys onto camelCase
 * properties through @SerializedName.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * Only eightyDiscount is a non-null val; every other property is a nullable var, so callers must
 * null-check them.
 */
data class VipCenterInfoRepo(
    @SerializedName("invalid_time")
    var invalidTime: String?,
    @SerializedName("eighty_discount_valid_num")
    var eightyDiscountValidNum: Int?,
    // 活动信息字段
    @SerializedName("activity_info")
    var activityInfo: ActivityInfo?,
    /**
     * 80折券
     */
    @SerializedName("eighty_discount")
    val eightyDiscount: List<MemberEquityInfo>,
    @SerializedName("vip_free")
    var vipFree: List<MemberEquityInfo>?,
    @SerializedName("sub_amount")
    var subAmount: Int?,
    @SerializedName("is_vip")
    var isVip: Int?

)
