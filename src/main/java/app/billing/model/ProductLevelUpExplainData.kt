/*
 * Gson model describing a move from a lower VIP tier to a higher one: each tier's name, duration
 * and description, the upgrade duration and period, a counting-rule text and explanation lines.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ProductLevelUpExplainData (
    @SerializedName("title")
    val title: String  = "",
    @SerializedName("low_vip_name")
    val low_vip_name: String = "",
    @SerializedName("low_vip_duration")
    val low_vip_duration: Number = 0,
    @SerializedName("low_vip_expire")
    val low_vip_expire: String = "",
    @SerializedName("low_vip_desc")
    val low_vip_desc: String = "",
    @SerializedName("high_vip_name")
    val high_vip_name: String = "",
    @SerializedName("high_vip_duration")
    val high_vip_duration: Number = 0,
    @SerializedName("high_vip_desc")
    val high_vip_desc: String = "",
    @SerializedName("period")
    val period: String = "",
    @SerializedName("up_vip_desc")
    val up_vip_desc: String = "",
    @SerializedName("up_vip_duration")
    val up_vip_duration: Number = 0,
    @SerializedName("up_vip_period")
    val up_vip_period: String = "",
    @SerializedName("count_rule_desc")
    val count_rule_desc: String = "",

    @SerializedName("explain_title")
    val explain_title: String = "",
    @SerializedName("explain_list")
    val explain_list: List<String> ?= null
)
