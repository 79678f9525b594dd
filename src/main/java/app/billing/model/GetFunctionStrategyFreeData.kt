/*
 * Response model whose function_list elements are untyped and parsed as Any.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetFunctionStrategyFreeData (
    @SerializedName("function_list")
    val function_list : List<Any> = emptyList()
)
