/*
 * Gson request body carrying an app id and an account id.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class CheckStudentReqData(
    @SerializedName("app_id")
    var app_id: Long,
    @SerializedName("account_id")
    var account_id: String)
