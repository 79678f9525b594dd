/*
 * A button handler that reports a payment result and closes the VIP dialog. It sends a
 * PayResultData2 built with (true, false), together with the product, to the window callback and
 * forwards progressData to flowListener when both exist. It animates the dismiss only when the
 * binding's background view is present and hides the loading dialog in every case.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import com.renvozo.library.mtsubxml.TalneNixXml
import app.subscription.listener.FlowListener
import app.vip.dialog.DialogAnimationHelper
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.SubDialogHelper

/**
 * 支付结果回调处理类
 */
class PaymentResultCallback(
    private val product: ProductListData.ListData,
    private val fragment: VipSubDialogFragment,
    private val windowCallback: TalneNixXml.VipWindowCallback?,
    private val flowListener: FlowListener?,
    private val progressData: ProgressCheckData?
) : SubDialogHelper.ButtonClick {
    
    override fun onClick() {
        // 通知外部支付结果
        val payResultData = PayResultData2(true, false)
        windowCallback?.onPayResult(payResultData, product)
        progressData?.let { flowListener?.onResult(it, product) }
        
        // 关闭对话框
        val binding = fragment.getBinding()
        val view = binding?.vSubBackground
        if (view != null) {
            val d2 = fragment.getBinding().clVipSubDialogCard
            DialogAnimationHelper.animateDismiss(view, d2, fragment)
        }
        
        // 隐藏加载对话框
        LoadingDialogHelper.hideLoading()
    }
}
