/*
 * Gson reply holding a code, error code and message; every parameter has a default, so absent keys
 * keep 0 or empty.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class  CommonData(@SerializedName("code")
                       var code: Int = 0,
                       @SerializedName("error_code")
                       var error_code: String = "",
                       @SerializedName("message")
                       var message: String ="")
