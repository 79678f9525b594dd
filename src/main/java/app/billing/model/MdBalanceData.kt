package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * balance reads 0 when the key is absent, the same as a real zero balance.
 */
data class MdBalanceData(
    @SerializedName("balance")
    val balance: Long = 0,
    /** The bonus part of the balance, spent after [balance] (pay scene 3). */
    @SerializedName("gift_balance")
    val giftBalance: Long = 0
) {
    val totalBalance: Long
        get() = balance + giftBalance

    /** The meidou that pays a shopping cart. */
    val amount: Long
        get() = balance

    /** The meiye that pays a shopping cart: this answer holds none. */
    val secondaryAmount: Long
        get() = 0

    override fun toString(): String {
        return "MDBalanceData(balance=$balance)"
    }
}
