/*
 * Banner entry mapped by Gson from snake_case keys; unlike AiBannerInfo, id is a non-null Int
 * defaulting to 0.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class BannerListResponse (
    @SerializedName("img_url")
    val imgUrl: String? = null,
    @SerializedName("target_url")
    val targetUrl: String? = null,
    val flag: String? = null,
    val id: Int = 0,
    val isDefault: Boolean = false
)
