/*
 * Response wrapper whose untyped data list is null when the key is missing.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class UserContractData(@SerializedName("data") val data: List<Any>? = null)
