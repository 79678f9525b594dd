/*
 * Shows a modal dialog on behalf of the page and reports whether the user confirmed or cancelled.
 * execute parses DialogData and first offers it to the web view's command listener. Only when that
 * listener does not handle it does the code show CommonDialogFragment. Both paths report through
 * sendDialogResult, which answers with the same handlerCode. The fragment uses a callbackPending
 * flag so that a dialog closed without a button press still sends a cancel result, and a button
 * press does not send a second one.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.WebViewProtocol
import app.webview.js.BaseScript

/**
 * 弹窗
 *
 * - title {String} 标题
 * - content {String} 内容
 * - showCancel {Boolean} 是否显示取消按钮
 * - cancelText {String} 取消按钮文案
 * - cancelColor {String} 取消按钮文字颜色
 * - cancelBgColor {String} 取消按钮背景颜色
 * - confirmText {String} 确定按钮文案
 * - confirmColor {String} 确定按钮文案颜色
 * - confirmBgColor {String} 确定按钮背景颜色
 * - mask {Boolean} 是否显示蒙层
 * - maskClosable {Boolean} 点击蒙层时是否关闭
 * - maskColor {String} 蒙层颜色，仅在设置mask = true 时有效
 * - back {Boolean} 返回键是否可关闭弹窗，默认为true
 *
 */
class DialogProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol), WebViewProtocol.ChooseCallback {

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<DialogData>(DialogData::class.java) {
            override fun onReceiveValue(model: DialogData) {
                val activity = activity ?: return
                // Without a FragmentActivity there is no fragment manager, so the request ends
                // without any reply to the page.
                if (activity !is FragmentActivity) {
                    return
                }
                // A missing web view or listener counts as not handled, and the built-in fragment
                // is shown.
                val handle = webView?.mtCommandScriptListener?.showDialog(model, this@DialogProtocol) ?: false
                if (!handle) {
                    CommonDialogFragment(model, this@DialogProtocol).show(activity.supportFragmentManager, "showModal")
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * The two flags are always opposite, so the page receives either confirm or cancel.
     */
    override fun sendDialogResult(modal: DialogData, isConfirm: Boolean) {
        val map: Map<String, Boolean> = if (isConfirm) {
            mapOf("confirm" to true, "cancel" to false)
        } else {
            mapOf("confirm" to false, "cancel" to true)
        }
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = modal), map))
    }

    class DialogData : UnProguard {
        @SerializedName("title")
        var title: String = ""

        @SerializedName("content")
        var content: String = ""

        @SerializedName("showCancel")
        var showCancel: Boolean = true

        @SerializedName("cancelText")
        var cancelText: String = ""

        @SerializedName("cancelColor")
        var cancelColor: String = "#000000"

        @SerializedName("cancelBgColor")
        var cancelBgColor: String = "#F7F7F8"

        @SerializedName("confirmText")
        var confirmText: String = ""

        @SerializedName("confirmColor")
        var confirmColor: String = "#576B95"

        @SerializedName("confirmBgColor")
        var confirmBgColor: String = "#FD3960"

        @SerializedName("mask")
        var mask: Boolean = true

        @SerializedName("maskClosable")
        var maskClosable: Boolean = true

        /**
         * Only the alpha channel of this colour is used, as the dim amount in onStart; the RGB
         * part is ignored. For the default, 0x2D = 45, and 45/255 gives a dim of about 0.18.
         */
        @SerializedName("maskColor")
        var maskColor: String = "#2D000000"

        @SerializedName("back")
        var back: Boolean = true
    }

    class CommonDialogFragment(val dialogData: DialogData?, val dialogProtocol: DialogProtocol?) : DialogFragment() {

        /**
         * The framework uses this no-argument constructor when it recreates the fragment; with no
         * data, onCreateView closes it at once.
         */
        constructor() : this(null, null)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val dialogData = dialogData
            if (dialogData == null) {
                dismissAllowingStateLoss()
                return null
            }
            val contentView: View
            val showCancel = dialogData.showCancel
            // The two-button or single-button layout is picked here. Both layouts must contain
            // tv_title, tv_content, tv_confirm and tv_cancel, otherwise the !! lookups below
            // throw.
            contentView = if (showCancel) {
                inflater.inflate(R.layout.webview_confirm_dialog, container, false)
            } else {
                inflater.inflate(R.layout.webview_single_confirm_dialog, container, false)
            }
            val titleTextView = contentView.findViewById<TextView>(R.id.tv_title)!!
            titleTextView.text = dialogData.title
            val contentTextView = contentView.findViewById<TextView>(R.id.tv_content)!!
            contentTextView.text = dialogData.content
            val confirmTextView = contentView.findViewById<TextView>(R.id.tv_confirm)!!
            // Empty text keeps the label set in the layout.
            if (dialogData.confirmText.isNotEmpty()) {
                confirmTextView.text = dialogData.confirmText
            }
            val confirmDrawable: Drawable? = ContextCompat.getDrawable(confirmTextView.context, R.drawable.web_view_dialog_confirm_bg)
            if (confirmDrawable is GradientDrawable) {
                // A colour string that cannot be parsed falls back to the default from a fresh
                // DialogData. The background is replaced only when the drawable is a
                // GradientDrawable.
                confirmDrawable.setColor(safeColor(dialogData.confirmBgColor, DialogData().confirmBgColor))
                confirmTextView.background = confirmDrawable
            }
            confirmTextView.setTextColor(safeColor(dialogData.confirmColor, DialogData().confirmColor))
            confirmTextView.setOnClickListener {
                dialogProtocol?.sendDialogResult(dialogData, true)
                // Clearing the flag before the dismiss stops onDestroyView from also sending a
                // cancel result.
                callbackPending = false
                dismissAllowingStateLoss()
            }

            val cancelTextView = contentView.findViewById<TextView>(R.id.tv_cancel)!!
            if (cancelTextView != null) {
                if (dialogData.cancelText.isNotEmpty()) {
                    cancelTextView.text = dialogData.cancelText
                }
                cancelTextView.setTextColor(safeColor(dialogData.cancelColor, DialogData().cancelColor))
                var cancelDrawable: Drawable? = ContextCompat.getDrawable(cancelTextView.context, R.drawable.web_view_dialog_cancel_bg)
                if (cancelDrawable is GradientDrawable) {
                    cancelDrawable.setColor(safeColor(dialogData.cancelBgColor, DialogData().cancelBgColor))
                    cancelTextView.background = cancelDrawable
                }
                cancelTextView.setOnClickListener {
                    notifyCancelled()
                    callbackPending = false
                    dismissAllowingStateLoss()
                }
            }
            // maskClosable controls closing on an outside touch, and back controls whether the
            // dialog is cancelable.
            dialog?.setCanceledOnTouchOutside(dialogData.maskClosable)
            isCancelable = dialogData.back
            return contentView
        }

        /**
         * Color.parseColor throws IllegalArgumentException for an unknown format. The fallback is
         * always one of DialogData's constant defaults.
         */
        private fun safeColor(color: String, fallback: String): Int {
            return try {
                Color.parseColor(color)
            } catch (e: IllegalArgumentException) {
                Color.parseColor(fallback)
            }
        }

        fun notifyCancelled() {
            if (dialogData != null) {
                dialogProtocol?.sendDialogResult(dialogData, false)
            }
        }

        /**
         * Stays true until a button handler clears it.
         */
        var callbackPending = true

        /**
         * Any other close sends a cancel result, such as the back key, an outside touch, or the
         * host tearing the view down.
         */
        override fun onDestroyView() {
            if (callbackPending) {
                notifyCancelled()
            }
            super.onDestroyView()
        }

        override fun onStart() {
            super.onStart()
            val dialog = dialog
            val window = dialog?.window
            if (window != null) {
                val layoutParams = window.attributes
                if (dialogData != null) {
                    var width = Resources.getSystem().displayMetrics.widthPixels
                    // The dialog takes 280/360 of the screen width, so a 1080 px wide screen gives
                    // 840 px.
                    width = width * 280 / 360
                    layoutParams.width = width
                    if (dialogData.mask) {
                        layoutParams.dimAmount = Color.alpha(safeColor(dialogData.maskColor, DialogData().maskColor)) / 255.0f
                    } else {
                        layoutParams.dimAmount = 0.0f
                    }
                    // A transparent window background lets the layout's own background show
                    // without the default dialog frame.
                    window.setBackgroundDrawable(ColorDrawable(0))
                }
                window.attributes = layoutParams
            }
        }
    }
}
