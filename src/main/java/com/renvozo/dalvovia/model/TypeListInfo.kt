package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

/**
 * 在{@link com.renvozo.dalvovia.model.TypeListResponse} 中服务端返回值为: "type_list"，需要做 @SerializedName 映射
 */
data class TypeListInfo(
    val id: Int,// Id of item
    val name: String,// Item name
    @SerializedName("icon_url")
    val iconUrl: String// Url of item icon
)
