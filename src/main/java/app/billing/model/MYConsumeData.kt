/*
 * Response page Gson fills with untyped consume items and a cursor string, both empty when the
 * keys are missing.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class MYConsumeData(
        @SerializedName("list") val list: List<Any> = listOf(),
        @SerializedName("cursor") val cursor: String = "")
