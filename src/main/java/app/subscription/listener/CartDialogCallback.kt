/*
 * Callback contract through which a cart dialog reports its display, SKU selection changes,
 * checkout errors, payment outcome and dismissal to the caller. Every method is abstract, so an
 * implementer must provide all of them. Most callbacks receive the dialog itself; the checkout
 * error callback receives the host activity together with a response code and an ApiError.
 */
package app.subscription.listener

import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.PayMethod
import com.renvozo.library.mtsubxml.ui.MDSCartDialogFragment

interface CartDialogCallback {


    /**
     * 购物车弹窗 展示 添加交互完成
     */
    fun onCartShown(cartDialog: MDSCartDialogFragment)

    /**
     * Unlike the dialog callbacks, this one receives only the host activity and not the cart
     * dialog.
     */
    fun onActivityReady(acivity: FragmentActivity)

    /**
     * 支付过程中的失败回调
     */
    fun onCheckoutError(activity: FragmentActivity, responseCode: Int, error: ApiError)

    /**
     * 购物车中 sku 的选中
     */
    fun onSkuSelected(cartDialog: MDSCartDialogFragment, selectedId: List<String>, deselectedId: List<String>)

    /**
     * 物车支付回调
     *
     * @param result 是否订阅成功
     */
    fun onPaymentResult(
        cartDialog: MDSCartDialogFragment,
        result: Boolean,
        selectItem: PayMethod?,
        error: ApiError?
    )

    /**
     * 关闭弹窗
     */
    fun onDismiss(cartDialog: MDSCartDialogFragment)

}
