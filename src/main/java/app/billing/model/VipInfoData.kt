/*
 * Gson-mapped VIP status of one account: flags such as is_vip, use_vip and in_trial_period sit
 * beside time stamps for validity, final expiry and trial end, derived and subscription type codes
 * with their names, expire_days, and the active promotion's status, product id and order id. No
 * constructor parameter has a default, so Kotlin fills in nothing. Membership nests the held
 * product's details.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * 获取vip信息data
 */
data class VipInfoData(
    @SerializedName("account_type")
    val account_type: Int,
    @SerializedName("account_id")
    val account_id: String,
    @SerializedName("is_vip")
    val is_vip: Boolean,   // 是否是会员
    @SerializedName("use_vip")
    val use_vip: Boolean,    // 会员是否可用
    @SerializedName("limit_type")
    val limit_type: Int,    //限制类型
    @SerializedName("valid_time")
    val valid_time: Long,    // vip有效时间
    @SerializedName("invalid_time")
    val invalid_time: Long,     // vip 最后过期时间
    @SerializedName("derive_type")
    val derive_type: Int,     //推导出来的会员类型
    @SerializedName("derive_type_name")
    val derive_type_name: String,     //推导出来的会员类型名称
    @SerializedName("have_valid_contract")
    val have_valid_contract: Boolean,     // 是否有有效合同
    @SerializedName("show_renew_flag")
    val show_renew_flag: Boolean,     // 前端展示 续费 标识   true:展示  false:不展示
    @SerializedName("in_trial_period")
    val in_trial_period: Boolean,      // 处于试用期标志
    @SerializedName("trial_period_invalid_time")
    val trial_period_invalid_time: Long, //试用期结束时间戳
    @SerializedName("sub_type")
    val sub_type: Int, //订阅类型
    @SerializedName("expire_days")
    val expire_days: Int, //会员过期天数
    @SerializedName("sub_type_name")
    val sub_type_name: String, // 订阅类型名称
    @SerializedName("membership")
    val membership: Membership?, // 会员产品信息
    @SerializedName("active_promotion_status")
    val active_promotion_status: Int,
    @SerializedName("active_product_d")
    val active_product_d: Long, // 参加的活动商品id
    @SerializedName("active_order_id")
    val active_order_id: Long, // 参加的活动订单id
    @SerializedName("show_tips")
    val show_tips: String, // 展示提示文案
    ) {
    // membership is nullable, so readers must handle a response without it; level is the numeric
    // tier and level_name its display text.
    data class Membership(
        @SerializedName("id")
        val id: Long,//"商品ID"
        @SerializedName("display_name")
        val display_name: String, //前端展示名称
        @SerializedName("level")
        val level: Long, //会员层级
        @SerializedName("level_name")
        val level_name: String, //产品层级名称
    )
}
