/*
 * Gson container holding the ai_play item list and the banner list, both nullable.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class AiRepo(
    @SerializedName("ai_play")
    val aiListInfo:List<AiListInfo>? = null,
    @SerializedName("banner")
    val aiBannerListInfo:List<AiBannerInfo>? = null
)
