/*
 * Gson reply holding a cursor and a list; because the element type is Any, Gson builds generic
 * maps, lists or primitives.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class MDReChargeData(@SerializedName("cursor")
                          var cursor: String = "",
                          @SerializedName("list")
                          var list: List<Any> = emptyList())
