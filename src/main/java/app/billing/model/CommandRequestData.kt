/*
 * Gson request body describing an outgoing call: URL, method, header map, timeout, string data map
 * and a uid.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class CommandRequestData(
    @SerializedName("url")
    var url: String,
    @SerializedName("method")
    var method: String,
    @SerializedName("header")
    var header: Map<String, String>,
    @SerializedName("timeout")
    var timeout: Long,
    @SerializedName("data")
    var data: HashMap<String, String>,
    @SerializedName("uid")
    var uid: String)
