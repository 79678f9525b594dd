/*
 * Handles the Boolean result of a login check and passes a user id on to block. On true, if the
 * isUserLogin flag is still false, it reports the selected product to the fragment's VIP window
 * callback, shows the progress callback and schedules a status tip after 1000 ms. On true it then
 * always passes AccountsBaseUtil.getUserIdOrGid() to block; on false block receives null.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import kotlin.jvm.internal.Ref

/**
 * 登录检查回调处理类
 * 封装登录检查结果的处理逻辑，支持登录状态检查和结果回调
 *
 * 功能特点：
 * 1. 处理登录检查结果
 * 2. 触发VIP支付完成回调
 * 3. 显示加载界面
 * 4. 延迟显示用户状态提示
 */
class LoginCheckCallback(
    private val isUserLogin: Ref.BooleanRef,
    private val fragment: VipSubDialogFragment,
    private val block: Function1<String?, Unit>
) : Function1<Boolean, Unit> {
    
    override fun invoke(input: Boolean): Unit {
        if (input) {
            // The flag sits in a Ref shared with whoever built this callback, so its value is read
            // when invoke runs, not when the callback is created.
            if (!this.isUserLogin.element) {
                val vipWindowCallback = fragment.getVipWindowCallback()
                if (vipWindowCallback != null) {
                    // 如果外部有结果回调则通知
                    val selectedProduct = fragment.getPresenter()?.productAdapter?.findSelectedProduct() as ProductListData.ListData
                    vipWindowCallback.onPayFinished(selectedProduct)
                }
                
                // 显示加载界面
                val progressCallback = fragment.getProgressCallback()
                progressCallback?.onShow()
                
                fragment.showUserStatusTipDelayed(1000L)
            }
            val userIdOrGid = AccountsBaseUtil.getUserIdOrGid()
            this.block.invoke(userIdOrGid)
        } else {
            this.block.invoke(null)
        }
    }
}
