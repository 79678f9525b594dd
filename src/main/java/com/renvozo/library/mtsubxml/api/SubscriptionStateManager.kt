package com.renvozo.library.mtsubxml.api

import app.billing.model.ValidContractData
import app.billing.model.VipInfoByEntranceData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil

/**
 * The VIP state and auto-renew contract that the server last gave, with the buyer they belong to.
 * The last VIP answer is kept as a buyer state: 1 VIP, 2 not VIP, 0 none yet.
 */
object SubscriptionStateManager {

    @JvmStatic
    val instance: SubscriptionStateManager
        get() = this

    /** The last VIP info (null before the first answer). */
    @JvmStatic
    var vip: VipInfoByEntranceData? = null
        private set

    private var contract: ValidContractData.ContractItem? = null
    private var owner: BuyerParams? = null
    private var lastBuyerType = 0

    /** The buyer of the current account: the gid in gid mode, else the logged-in user. */
    @JvmStatic
    fun createBuyerParams(): BuyerParams =
        BuyerParams(if (AppConfig.isGidAccount()) 2 else 1, AccountsBaseUtil.getUserIdOrGid())

    @JvmStatic
    fun saveVip(buyerParams: BuyerParams, data: VipInfoByEntranceData) {
        owner = buyerParams
        vip = data
        lastBuyerType = if (data.vipInfo.isVip) 1 else 2
    }

    @JvmStatic
    fun saveContract(buyerParams: BuyerParams, data: ValidContractData.ContractItem?) {
        val prev = owner
        if (prev == null || prev.buyerType != buyerParams.buyerType || prev.buyerId != buyerParams.buyerId) {
            vip = null
        }
        owner = buyerParams
        contract = data
    }

    @JvmStatic
    fun getContract(): ValidContractData.ContractItem? = contract

    /** Whether the last VIP answer was this state (1 VIP, 2 not VIP). */
    @JvmStatic
    fun isLastBuyerType(type: Int): Boolean = lastBuyerType == type

    /** Whether the state held belongs to the buyer that is current now. */
    @JvmStatic
    fun isAvailableForCurrent(): Boolean {
        val saved = owner ?: return false
        val current = createBuyerParams()
        return vip != null && saved.buyerType == current.buyerType && saved.buyerId == current.buyerId
    }
}
