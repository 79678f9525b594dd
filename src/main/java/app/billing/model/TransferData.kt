/*
 * Nested Gson object of three strings; business_data can hold JSON text sent escaped inside a
 * string.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class TransferData(@SerializedName("base_data")
                        var base_data: String,
                        @SerializedName("business_data")
                        var business_data: String,
                        @SerializedName("big_data")
                        var big_data: String)
