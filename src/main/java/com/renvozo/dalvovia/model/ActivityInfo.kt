package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 活动信息
 */
data class ActivityInfo(
    @SerializedName("activity_status")
    var activityStatus: Boolean? = false,

    @SerializedName("activity_end_time")
    val activityEndTime: String? = null,

    @SerializedName("activity_start_time")
    val activityStartTime: String? = null,

    /**
     * 权益列表
     */
    @SerializedName("list")
    var list: List<IdentificationPhotoEquityInfo>?,

    /**
     * 描述文案
     */
    @SerializedName("description_tips")
    val descriptionTips: String? = null
)
