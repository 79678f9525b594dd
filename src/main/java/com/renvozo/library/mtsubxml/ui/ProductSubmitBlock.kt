/*
 * Handles the bind id given for a product purchase. A null or empty id is reported as point event
 * "6" with the uid and login state, and nothing is submitted. A real id makes the fragment prepare
 * first and then submit the product with its entrance code and switch flag.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import java.util.HashMap
import log.core.Logger2
import log.core.PointReporter

class ProductSubmitBlock(
    private val fragment: VipSubDialogFragment,
    private val product: ProductListData.ListData,
    private val isSwitch: Boolean
) : (String?) -> Unit {

    override fun invoke(bindId: String?) {
        Logger2.debug("VipSubDialogFragment", "onProductPaymentSubmitClick,bindId($bindId)")

        if (bindId == null || bindId.isEmpty()) {
            val paramsMap = HashMap<String, String>()
            paramsMap["uid"] = AccountsBaseUtil.getUserIdOrGid()
            paramsMap["is_login"] = AccountsBaseUtil.isLoggedIn().toString()
            PointReporter.report(
                paramsMap,
                "6"
            )
            return
        }
        fragment.prepareSubmit()
        fragment.submitProduct(product, fragment.getEntranceCode(), bindId, isSwitch)
    }

}
