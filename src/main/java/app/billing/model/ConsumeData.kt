/*
 * Gson reply wrapping a single boolean result flag.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ConsumeData(@SerializedName("result")
                       var result: Boolean)
