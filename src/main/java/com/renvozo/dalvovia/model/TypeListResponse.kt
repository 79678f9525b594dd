package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 类型列表
 */
data class TypeListResponse(
    @SerializedName("type_list")
    val typeList: List<TypeListInfo>,
    @SerializedName("pip_home")
    val pipHome: String
)
