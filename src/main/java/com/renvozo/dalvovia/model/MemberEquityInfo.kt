/*
 * Holds one entry that Gson reads from the JSON keys flag, icon, name and target_url.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class MemberEquityInfo(
    @SerializedName("flag") val flag: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("name") val name: String,
    @SerializedName("target_url") val targetUrl: String
)
