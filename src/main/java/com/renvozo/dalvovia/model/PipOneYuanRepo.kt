/*
 * All three fields are nullable, so absent JSON keys parse as null rather than defaults.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class PipOneYuanRepo(
    @SerializedName("is_new") var isNew: Boolean?,
    @SerializedName("is_vip") var isVip: Boolean?,
    @SerializedName("status") var status: Int?,
)
