/*
 * Stores a balance query's amount and bonus on the fragment and shows the balance value in
 * balanceText. Failures are ignored, so earlier values stay in place.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ApiError
import app.billing.model.BalanceQueryData
import com.renvozo.library.talnenix.TalneNix

class QueryCallback(private val fragment: MDSubDialogFragment) : TalneNix.ResultCallback<BalanceQueryData> {

    override fun onSuccess(requestBody: BalanceQueryData) {
        fragment.setBalanceAmount(requestBody.amount)
        fragment.setBalanceBonus(requestBody.bonus)

        fragment.getBindingOf().balanceText.text = requestBody.balance.toString()
    }

    override fun onFailure(error: ApiError) {
        // 忽略错误
    }
}
