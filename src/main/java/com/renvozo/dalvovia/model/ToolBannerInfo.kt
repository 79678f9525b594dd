package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 在{@link com.renvozo.dalvovia.model.ToolListRepo} 中服务端返回值为: "img_url"，需要做 @SerializedName 映射
 *
 * 'Struct' of banner
 */
data class ToolBannerInfo(
    @SerializedName("img_url")
    val imgUrl: String? = null,// Url of image
    @SerializedName("target_url")
    val targetUrl: String? = null,// Url of target h5 page
    val flag: String? = null,
    val id: Int? = 0,
    val isDefault: Boolean = false
)
