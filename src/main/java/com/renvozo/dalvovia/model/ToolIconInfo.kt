package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 在{@link com.renvozo.dalvovia.model.ToolListRepo} 中服务端返回值为: "icon"，需要做 @SerializedName 映射
 *
 * 'Struct' of icon
 */
data class ToolIconInfo(
    @SerializedName("icon")
    val iconUrl: String? = null,
    val name: String? = null,// Icon 名称
    @SerializedName("target_url")
    val targetUrl: String? = null,// Url of target h5 page
    @SerializedName("is_hot")
    val isHot: Int? = 0,
    val flag: String? = null
)
