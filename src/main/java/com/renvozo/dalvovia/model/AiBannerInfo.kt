/*
 * Banner entry read by Gson, with image and target URLs mapped from snake_case JSON keys.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class AiBannerInfo(
    @SerializedName("img_url")
    val imgUrl: String? = null,
    @SerializedName("target_url")
    val targetUrl: String? = null,
    val flag: String? = null,
    val id: Int? = 0,
    val isDefault:Boolean = false
)
