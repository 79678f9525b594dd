/*
 * Builds and shows the modal dialogs of the subscription flow. Every dialog is non-cancelable and
 * ignores outside touches, so only its buttons end it, and dialogStyle is passed through to
 * create. Each button lambda forwards to a private handler below. A handler first reports to the
 * nullable VipWindowCallback, with those calls skipped when the callback is null. Only then does
 * it invoke the caller's ButtonClick, so the callback always hears about a result before the
 * caller reacts.
 */
package app.talnenix.ui.util

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.vip.util.getName
import app.vip.util.getType
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog2
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog3
import com.renvozo.library.mtsubxml.widget.RedeemAlertDialog
import java.lang.ref.WeakReference

/**
 * 弹窗工具
 */
object SubDialogHelper {

    /**
     * 展示订阅用户提示弹窗
     */
    fun showSubUserDialog(dialogStyle: Int, context: Context, message: String) {
        // The single button's handler does no work of its own, so the caller gets no notification
        // from this dialog.
        val messageDialog: CommonAlertDialog3.Builder = CommonAlertDialog3.Builder(context)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(R.string.talnenix_vip__dialog_vip_sub_user_title)
            .setMessage(message)
            .setTextSize(14)
            .setPositiveButton(
                R.string.talnenix_vip__dialog_vip_sub_ok
            ) { dialog, which -> noOpClick(dialog, which) }
        messageDialog.create(dialogStyle).show()
    }

    /**
     * 兑换成功二级弹窗
     */
    fun showRedeemSuccessDialog(
        activity: FragmentActivity,
        dialogStyle: Int,
        dialogTime: Int,
        dialogImage: String,
        mdDialogImage: String,
        title: String,
        buttonClick: ButtonClick
    ) {
        //优先使用 mdDialogImage，否则使用 dialogImage
        val dialogImg: String = if(mdDialogImage.isNotEmpty() && mdDialogImage != "-1") {
            // An mdDialogImage of "-1" or "" falls back to dialogImage; any other value, such as a
            // URL, is used as is.
            mdDialogImage
        } else {
            dialogImage
        }
        // Only a title is set, with no message. The countdown length comes from dialogTime and the
        // picture from the choice above, and confirm only invokes buttonClick.
        val dialog: RedeemAlertDialog.Builder =
            RedeemAlertDialog.Builder(WeakReference(activity))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(title)
                .setMeidouStyle(true)
                .setTextSize(14)
                .setCountdownSeconds(dialogTime)
                .setMeidouStyle(true)
                .setImageUrl(dialogImg)
                .setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_success_confirm) { dialog, which ->
                    onConfirmClick(buttonClick, dialog, which)
                }
        dialog.create(dialogStyle).show()
    }

    /**
     * 购买成功二级弹窗
     */
    fun showPaymentSuccessDialog(
        activity: FragmentActivity,
        dialogStyle: Int,
        callback: TalneNixXml.VipWindowCallback?,
        product: ProductListData.ListData,
        dialogTime: Int,
        dialogImage: String,
        buttonClick: ButtonClick
    ) {
        // Default title and message, used for every product type except 4.
        var title: String = ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_success_title)
        var content: String = ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_success_message)
        // A product type of 4 swaps in the other pair of success strings.
        if (product.getType() == 4) {
            title = ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_success_single_message)
            content = ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_success_single_title)
        }

        // Confirming reports a successful pay result and onPaySuccess to the callback before
        // invoking buttonClick.
        val dialog: RedeemAlertDialog.Builder =
            RedeemAlertDialog.Builder(WeakReference(activity))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(title)
                .setMessage(content)
                .setTextSize(14)
                .setCountdownSeconds(dialogTime)
                .setImageUrl(dialogImage)
                .setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_success_confirm) { dialog, which ->
                    onPaymentSuccessConfirm(callback, product, buttonClick, dialog, which)
                }
        dialog.create(dialogStyle).show()
    }

    /**
     * 非次数订阅到期友好提示
     */
    fun showSubscribeExpiryDialog(
        activity: FragmentActivity,
        dialogStyle: Int,
        dialogTime: Int,
        callback: TalneNixXml.VipWindowCallback?,
        product: ProductListData.ListData,
        dialogImage: String,
        buttonClick: ButtonClick
    ) {
        // A format string that receives product.commodityConfig.count as its argument in the
        // title.
        val content: String =
            ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_zs)
        // A label that is prefixed directly to the product name to form the message.
        val expiry: String =
            ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_payment_yxq)
        // Its confirm handler reports the same success sequence as the payment-success dialog.
        val dialog: RedeemAlertDialog.Builder =
            RedeemAlertDialog.Builder(WeakReference(activity))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(String.format(content, product.commodityConfig.count))
                .setMessage(expiry + product.getName())
                .setTextSize(14)
                .setCountdownSeconds(dialogTime)
                .setImageUrl(dialogImage)
                .setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_ok) { dialog, which ->
                    onPayingOkClick(callback, product, buttonClick, dialog, which)
                }
        dialog.create(dialogStyle).show()
    }

    /**
     * 普通弹窗提示
     */
    fun showMessageDialog(dialogStyle: Int, context: Context, title: String, message: String, buttonMsg: String, buttonClick: ButtonClick) {
        // The caller supplies title, message and button text, and the button only invokes
        // buttonClick. setUseAlert3Layout(false) selects the builder's other layout.
        val successDialog: CommonAlertDialog3.Builder = CommonAlertDialog3.Builder(context)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(title)
            .setUseAlert3Layout(false)
            .setMessage(message)
            .setTextSize(14)
            .setPositiveButton(buttonMsg) { dialog, which ->
                onMessageButtonClick(buttonClick, dialog, which)
            }
        successDialog.create(dialogStyle).show()
    }

    /**
     * 支付失败弹窗
     */
    fun showPaymentFailedDialog(
        activity: FragmentActivity,
        dialogStyle: Int,
        product: ProductListData.ListData,
        callback: TalneNixXml.VipWindowCallback?,
        buttonClick: ButtonClick
    ) {
        // Two buttons: the negative one ends the flow through the callback only, and the positive
        // one hands the retry to the caller through buttonClick.
        val failedDialog: CommonAlertDialog2.Builder =
            CommonAlertDialog2.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setTitle(R.string.talnenix_vip__dialog_vip_sub_payment_failed_message).setNegativeButton(
                R.string.talnenix_vip__dialog_vip_sub_payment_failed_cancel
            ) { dialog, which ->
                onPaymentFailedCancel(callback, product, dialog, which)
            }.setPositiveButton(
                R.string.talnenix_vip__dialog_vip_sub_payment_failed_retry
            ) { dialog, which ->
                onPaymentFailedRetry(callback, product, buttonClick, dialog, which)
            }
        failedDialog.create(dialogStyle).show()
    }

    /**
     * 分享应用未安装提示弹窗
     */
    fun showShareUninstalledDialog(
        activity: FragmentActivity,
        dialogStyle: Int,
        buttonClick: ButtonClick
    ) {
        // Cancel does nothing; the positive button only invokes buttonClick, so the caller decides
        // where to send the user.
        val failedDialog: CommonAlertDialog2.Builder =
            CommonAlertDialog2.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setTitle(R.string.talnenix_vip__share_uninstalled).setNegativeButton(
                R.string.talnenix_vip__dialog_vip_sub_payment_failed_cancel
            ) { dialog, which ->
                noOpCancel(dialog, which)
            }.setPositiveButton(
                R.string.talnenix_vip__share_uninstalled_togo
            ) { dialog, which ->
                onShareGoClick(buttonClick, dialog, which)
            }
        failedDialog.create(dialogStyle).show()
    }

    // 一下为回调方法
    private fun noOpClick(dialog: DialogInterface?, which: Int) {}
    private fun noOpCancel(dialog: DialogInterface?, which: Int) {}
    /**
     * Order matters to listeners: onPayResult, then onPaySuccess, then the caller's click.
     */
    private fun onPaymentSuccessConfirm(callback: TalneNixXml.VipWindowCallback?, product: ProductListData.ListData, buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {
        callback?.onPayResult(PayResultData2(true, true), product)
        callback?.onPaySuccess(product)
        buttonClick.onClick()
    }
    private fun onConfirmClick(buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {
        buttonClick.onClick()
    }
    /**
     * Performs the same three calls, in the same order, as onPaymentSuccessConfirm.
     */
    private fun onPayingOkClick(callback: TalneNixXml.VipWindowCallback?, product: ProductListData.ListData, buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {
        callback?.onPayResult(PayResultData2(true, true), product)
        callback?.onPaySuccess(product)
        buttonClick.onClick()
    }
    private fun onMessageButtonClick(buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {buttonClick.onClick()}
    /**
     * Reports status true, a pay result whose first flag is false, then onPaySuccess; buttonClick
     * is not invoked on this path.
     */
    private fun onPaymentFailedCancel(callback: TalneNixXml.VipWindowCallback?, product: ProductListData.ListData, dialog: DialogInterface?, which: Int) {
        callback?.onStatusChanged(true, product)
        callback?.onPayResult(PayResultData2(false, true), product)
        callback?.onPaySuccess(product)
    }
    /**
     * Reports status false to the callback, then leaves the actual retry to the caller's
     * buttonClick.
     */
    private fun onPaymentFailedRetry(callback: TalneNixXml.VipWindowCallback?, product: ProductListData.ListData, buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {
        callback?.onStatusChanged(false, product)
        buttonClick.onClick()
    }
    private fun onShareGoClick(buttonClick: ButtonClick, dialog: DialogInterface?, which: Int) {
        buttonClick.onClick()
    }

    /**
     * 按钮点击回调
     */
    interface ButtonClick {
        /**
         * Called after any callback reporting by every handler above except the no-op ones and the
         * payment-failed cancel.
         */
        fun onClick()
    }
}
