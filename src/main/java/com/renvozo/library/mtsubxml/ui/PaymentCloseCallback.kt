/*
 * A button handler that closes the VIP dialog after payment. It forwards progressData and the
 * product to flowListener.onResult only when both are non-null, runs the dismiss animation on the
 * binding's background and card views, then hides the loading dialog.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.subscription.listener.FlowListener
import app.vip.dialog.DialogAnimationHelper
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.SubDialogHelper

/**
 * 支付关闭回调处理类
 */
class PaymentCloseCallback(
    private val flowListener: FlowListener?,
    private val progressData: ProgressCheckData?,
    private val product: ProductListData.ListData,
    private val fragment: VipSubDialogFragment
) : SubDialogHelper.ButtonClick {
    
    override fun onClick() {
        // 通知外部支付结果
        progressData?.let { flowListener?.onResult(it, product) }
        
        // 关闭对话框
        val view = fragment.getBinding().vSubBackground
        val d1 = fragment.getBinding().clVipSubDialogCard
        DialogAnimationHelper.animateDismiss(view, d1, fragment)
        
        // 隐藏加载对话框
        LoadingDialogHelper.hideLoading()
    }
}
