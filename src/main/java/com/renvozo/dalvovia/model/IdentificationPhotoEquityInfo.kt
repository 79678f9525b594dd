package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 证件照权益信息
 */
data class IdentificationPhotoEquityInfo(

    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("equity_type")
    val equityType: String
)
