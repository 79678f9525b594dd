package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 服务端返回值为: "tool"、"banner"，需要做 @SerializedName 映射
 */
data class ToolListRepo(
    @SerializedName("tool")
    val toolIconList: List<ToolIconInfo>? = null,
    @SerializedName("banner")
    val toolBannerList: List<ToolBannerInfo>? = null
)
