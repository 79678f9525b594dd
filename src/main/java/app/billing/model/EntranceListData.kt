/*
 * Response wrapper Gson fills from a list call: untyped data items plus a numeric code, error code
 * and message.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and these defaults survive
 * for keys missing from the response.
 */
data class EntranceListData(
        @SerializedName("data") val data: List<Any>? = null,
        @SerializedName("code") val code: Int = 0,
        @SerializedName("error_code") val errorCode: String = "",
        @SerializedName("message") val message: String = "") {

    override fun toString(): String {
        return "EntranceListData(data=$data, code=$code, error_code=$errorCode, message=$message)"
    }
}
