package com.renvozo.library.mtsubxml.api

import app.billing.model.GetValidContractByGroupReqData
import app.billing.model.ProductListData
import app.billing.model.TransactionCreateReqData
import app.billing.model.TransferData

/**
 * Who buys: a logged-in account (buyer type 1) or the device's gid (2), and its id. It builds the
 * requests that name the buyer; a bind id (the Google account the window signed in) replaces the id.
 */
class BuyerParams(val buyerType: Int, val buyerId: String) {

    private val platform: Int
        get() = if (buyerType == 2) 3 else 1

    fun createContractParams(appId: Long, vipGroupId: String, bindId: String): GetValidContractByGroupReqData =
        GetValidContractByGroupReqData(appId, vipGroupId, buyerType, bindId.ifEmpty { buyerId }).apply {
            platform = this@BuyerParams.platform
            googleId = bindId
        }

    /** The order for a product; transferData (JSON) goes to the order's business data. */
    fun createOrderParams(product: ProductListData.ListData, bindId: String, transferData: String): TransactionCreateReqData =
        TransactionCreateReqData(product.productId, buyerType, bindId.ifEmpty { buyerId }, product.productType).apply {
            productGroupId = product.groupId
            thirdProductId = product.thirdProductId
            this.transferData = TransferData("", transferData, "")
        }
}
