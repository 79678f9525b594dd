/*
 * Gson model for a page of consume records: untyped "list" entries plus a "cursor" string, logged
 * as MDConsumeData.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ConsumeRecordList(
    @SerializedName("list")
    val items: List<Any?> = emptyList(),
    @SerializedName("cursor")
    val cursor: String = ""
) {
    override fun toString(): String {
        return "MDConsumeData(list=$items, cursor=$cursor)"
    }
}
