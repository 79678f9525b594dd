/*
 * First step of a two-request purchase. When settlement returns an orderId, this builds a
 * MYPayReqData for the one chosen product and sends it through getVCSettlementRequest, with
 * OrderResultCallback receiving the result. If settlement fails, loading is hidden and a failure
 * toast is shown.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ApiError
import app.billing.model.MYPayReqData
import app.billing.model.ProductListData
import app.billing.model.SettlementResponse
import app.talnenix.ui.util.LoadingDialogHelper
import app.vip.util.getIcon
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.widget.TalneNixToast

class SettlementCallback(
    private val listData: ProductListData.ListData,
    private val fragment: MDSubDialogFragment
) : TalneNix.ResultCallback<SettlementResponse> {

    override fun onSuccess(requestBody: SettlementResponse) {
        // The product's getIcon value appears twice: as the only array entry and inside the single
        // ProductInfos entry, where it is paired with the product's quantity. The orderId comes
        // from this settlement response.
        TalneNix.getVCSettlementRequest(
            MYPayReqData(
                fragment.getWindowConfigOf().appId,
                listOf(listData.getIcon()).toTypedArray(),
                "",
                arrayListOf(MYPayReqData.ProductInfos(
                    listData.getIcon(),
                    listData.quantity
                )),
                requestBody.orderId,
                1
            ),
            OrderResultCallback(fragment)
        )
    }

    override fun onFailure(error: ApiError) {
        LoadingDialogHelper.hideLoading()
        TalneNixToast.show("购买失败")
    }
}
