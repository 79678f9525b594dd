/*
 * Gson model holding the single "level" field, which stays 0 when the key is absent.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class RenewLevelData(
    @SerializedName("level")
    val level: Int = 0
) {
    override fun toString(): String {
        return "RenewLevelData(level=$level)"
    }
}
