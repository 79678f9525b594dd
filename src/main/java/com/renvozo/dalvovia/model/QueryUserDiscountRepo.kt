/*
 * Wraps an optional PipOneYuanRepo read from the pip_one_yuan key.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class QueryUserDiscountRepo(
    @SerializedName("pip_one_yuan") var pipOneYuan: PipOneYuanRepo?,
)
