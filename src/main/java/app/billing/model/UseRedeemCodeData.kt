/*
 * Result of redeeming a code: a Long redeem duration and an activity id, each taking its default
 * when absent.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class UseRedeemCodeData(
        @SerializedName("redeem_duration") val redeemDuration: Long = 0,
        @SerializedName("activity_id") val activityId: String = "") {

    override fun toString(): String {
        return "UseRedeemCodeData(redeem_duration=$redeemDuration, activity_id=$activityId)"
    }
}
