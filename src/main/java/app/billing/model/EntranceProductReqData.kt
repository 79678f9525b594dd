/*
 * Request body for the products of one entrance; a plain class with hand-written equality over its
 * two constructor values.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class EntranceProductReqData(

        @SerializedName("app_id") val appId: Long = 0,
        @SerializedName("entrance_id") val entranceId: String = ""

) {
    /**
     * Sent as 0 with every request but not part of equals or hashCode.
     */
    @SerializedName("platform") val platform = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntranceProductReqData) return false
        if (appId != other.appId) return false
        if (entranceId != other.entranceId) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines appId then entranceId with a 31 multiplier, so equal objects under equals
        // always hash alike.
        var result = appId.hashCode()
        result = 31 * result + entranceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "EntranceProductReqData(app_id=$appId, entrance_id=$entranceId)"
    }


}
