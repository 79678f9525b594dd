/*
 * Receives a bind id and logs it. Only when the id is non-null and non-empty does it prepare the
 * fragment and submit the stored product with the fragment's entrance code, passing false as the
 * last argument.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ProductListData
import log.core.Logger2

/**
 * 产品提交回调处理类
 */
class ProductSubmitCallback(
    private val fragment: VipSubDialogFragment,
    private val product: ProductListData.ListData
) : Function1<String?, Unit> {
    
    override fun invoke(input: String?): Unit {
            Logger2.debug("VipSubDialogFragment","onProductPaymentSubmitClick,bindId(${input})")
            val bindId = input
            if (bindId != null && bindId.isNotEmpty()) {
                // 提交购买请求
                fragment.prepareSubmit()
                fragment.submitProduct(product, fragment.getEntranceCode(), bindId, false)
            }
    }
}
