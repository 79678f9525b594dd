package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 版本更新
 */
data class UpdateResponse(
    @SerializedName("upgrade")
    val update: Int,
    @SerializedName("force_upgrade")
    val forceUpdate: Int,
    @SerializedName("now_version")
    val upgradeVersion: String
)
