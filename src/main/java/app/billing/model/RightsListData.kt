/*
 * Gson model whose rights list stays null when the "data" key is absent.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class RightsListData(
    @SerializedName("data")
    val rights: List<Any?>? = null
) {
    override fun toString(): String {
        return "RightsListData(data=$rights)"
    }
}
