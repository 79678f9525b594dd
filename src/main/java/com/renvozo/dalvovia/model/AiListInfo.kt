/*
 * One AI list item for Gson; the JSON icon key fills imageUrl, target_url fills targetUrl.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class AiListInfo(
    @SerializedName("icon")
    val imageUrl: String? = null,
    val name: String? = null,
    @SerializedName("target_url")
    val targetUrl: String? = null,
    val flag: String? = null
)
