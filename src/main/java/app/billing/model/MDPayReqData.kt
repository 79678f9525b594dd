/*
 * Gson request body carrying an app id, product ids and a client id. productIds and bizClientId
 * have no SerializedName, so Gson uses the field names themselves as JSON keys; @JvmField exposes
 * them to Java as plain public fields.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class MDPayReqData(@SerializedName("appId")
                        var appId: Long,
                        @JvmField
                        var productIds: Array<String>,
                        @JvmField
                        var bizClientId: String) {

    // Arrays are compared by content; bizClientId is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MDPayReqData

        if (appId != other.appId) return false
        if (!productIds.contentEquals(other.productIds)) return false

        return true
    }

    /**
     * Mixes only appId and productIds, the fields equals compares, so objects that are equal
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + productIds.contentHashCode()
        return result
    }
}
