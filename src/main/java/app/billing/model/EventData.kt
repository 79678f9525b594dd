/*
 * Holds one event record decoded from JSON, with each property bound by its annotation to a
 * snake_case key and args carrying string key-value pairs.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class EventData(
  @SerializedName("event_id") val eventId: String,
  @SerializedName("code") val code: Int,
  @SerializedName("error_code") val errorCode: String,
  @SerializedName("message") val message: String,
  @SerializedName("args") val args: HashMap<String, String>,
  @SerializedName("time") val time: Long,
  @SerializedName("data") val data: String = ""
)
