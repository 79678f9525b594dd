package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * balance reads 0 when the key is absent, the same as a real zero balance.
 */
data class MdBalanceData(
    @SerializedName("balance")
    val balance: Long = 0
) {
    override fun toString(): String {
        return "MDBalanceData(balance=$balance)"
    }
}
