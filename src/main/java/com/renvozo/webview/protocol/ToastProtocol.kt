/*
 * Handles a web bridge command: when the URI host is "showToast" it parses the parameters into
 * ToastData and shows a toast, and for any other host it only dismisses the progress indicator and
 * replies. Every execute first closes the toast tracked in the shared companion weak reference, so
 * a new command replaces or hides the previous one. If the script listener does not handle the
 * toast, an image, icon or text layout is inflated. The mask flag then routes that view to a
 * non-cancelable DialogFragment or to a PopupWindow, and each closes itself after the duration.
 * The web page gets a reply echoing the model.
 */
package com.renvozo.webview.protocol

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import com.bumptech.glide.Glide
import app.base.util.view.display.DensityUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.WebViewUtils
import java.lang.ref.WeakReference

/**
 * showToast 显示 Toast，其他命令隐藏 Toast
 */
class ToastProtocol(
        activity: Activity,
        commonWebView: CommonWebView,
        protocol: Uri
) : BaseScript(activity, commonWebView, protocol) {

    companion object {
        private const val TOAST_WEB_TAG = "showToast"
        private val multiLineWidth = DensityUtils.dip2px(192f)
        /**
         * Shared by all ToastProtocol instances and holds either a DialogFragment or a
         * PopupWindow, so only one toast is tracked at a time; it is weak so it does not keep the
         * fragment or window alive.
         */
        private var toastRef: WeakReference<Any>? = null
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * Both branches return true; closing first means a non-toast command also hides any visible
     * toast.
     */
    override fun execute(): Boolean {
        //无论如何先关闭现有的Toast
        dismissCurrentToast()

        if (TOAST_WEB_TAG == protocolUri.host) {
            // The parsed parameters arrive in ToastDataCallback.onReceiveValue, which both
            // displays the toast and replies.
            requestParams1(ToastDataCallback(ToastData::class.java))
        } else {
            webView?.mtCommandScriptListener?.dismissProgress()
            evaluateJavascript(WebViewResult(handlerCode, Meta()))
        }
        return true
    }

    private inner class ToastDataCallback(
        clazz: Class<ToastData>
    ) : ParamCallback<ToastData>(clazz) {

        override fun onReceiveValue(model: ToastData) {
            // If the WebView is gone or the title is null or empty, it returns without showing
            // anything and without replying to the page.
            val webView = webView ?: return
            if (model.title.isNullOrEmpty()) {
                return
            }

            WebViewUtils.logDebug(TOAST_WEB_TAG, "onReceiveValue: $model")

            //处理Toast逻辑
            if (webView.mtCommandScriptListener?.showToast(model) != true) {
                // Reached only when no listener is set or it did not return true; image wins over
                // icon and icon over plain text, so a model with both image and icon shows only
                // the image.
                if (!model.image.isNullOrEmpty()) {
                    showImageToast(webView.context, model.image, model)
                } else if (!model.icon.isNullOrEmpty()) {
                    showIconToast(webView.context, model.icon, model)
                } else {
                    showTextToast(webView.context, model)
                }
            }
            //然后向web返回结果
            val result = WebViewResult(handlerCode, Meta(params = model))
            evaluateJavascript(result)
        }
    }

    /**
     * 提供给WebView用，  接受内容包括： 显示的内容正文 、 图标 、 图片的URL 、 是否遮挡及消失时间
     */
    class ToastData : UnProguard {
        @SerializedName("title")
        var title: String? = ""

        @SerializedName("icon")
        var icon: String? = ""

        @SerializedName("image")
        var image: String? = ""

        //duration 耗时消失时间单位毫秒
        @SerializedName("duration")
        var duration: Int = 1500

        /**
         * True routes the toast to the dialog fragment, which is non-cancelable and stays over the
         * activity; false uses a popup window.
         */
        @SerializedName("mask")
        var mask: Boolean = false

        override fun toString(): String {
            return "ToastData(title=$title, icon=$icon, image=$image, duration=$duration, mask=$mask)"
        }
    }

    /**
     * The reference is cleared only when its target still exists; PopupWindow dismissal exceptions
     * are caught and ignored.
     */
    private fun dismissCurrentToast() {
        if (toastRef != null) {
            val toast = toastRef?.get()
            if (toast != null) {
                if (toast is DialogFragment) {
                    toast.dismissAllowingStateLoss()
                } else if (toast is PopupWindow) {
                    try{
                    toast.dismiss()}catch (e:Exception){}
                }
                toastRef = null
            }
        }
    }

    private fun showDialogToast(activity: FragmentActivity, contentView: View, toast: ToastData) {
        val toastFragment = ToastFragment(contentView, toast)
        toastFragment.show(activity.supportFragmentManager, "showToast")
        // Recorded after show so the next execute can close this dialog.
        toastRef = WeakReference(toastFragment)
    }

    /**
     * The no-arg constructor is what the fragment manager uses when it recreates the fragment, and
     * in that case view is null and onCreateView closes the dialog at once.
     */
    class ToastFragment : DialogFragment {

        private val view: View?

        private val toastData: ToastData?

        constructor() : this(null, null)

        constructor(contentView: View?, toastData: ToastData?) {
            view = contentView
            this.toastData = toastData
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            if (view == null) {
                dismissAllowingStateLoss()
            } else {
                // Closes itself after the duration, falling back to 1500 ms when no ToastData was
                // passed.
                view.postDelayed({
                    dismissAllowingStateLoss()
                }, toastData?.duration?.toLong() ?: 1500)
            }
            return view
        }

        /**
         * Transparent background, zero dim and centered wrap-content size make the dialog look
         * like a plain toast, while the non-cancelable flags keep back presses and outside touches
         * from closing it.
         */
        override fun onStart() {
            super.onStart()
            isCancelable = false
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.window?.apply {
                //加载蒙板的透明背景
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes.dimAmount = 0.0f
                attributes.gravity = Gravity.CENTER
                // Reassigning attributes is what applies the edited layout parameters to the
                // window.
                attributes = this.attributes
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showTextToast(
        context: Context,
        dataModel: ToastData
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.webview_toast, null)
        //根据文本的像素宽度选择单行或多行的背景
        if (contentView.findViewById<TextView>(R.id.tv_content)!!.paint.measureText(dataModel.title) >= multiLineWidth) {
            contentView.setBackgroundResource(R.drawable.web_view_toast_mutil_line_bg)
        } else {
            contentView.setBackgroundResource(R.drawable.web_view_toast_bg)
        }

        contentView.findViewById<TextView>(R.id.tv_content)!!.text = dataModel.title
        // Without a FragmentActivity nothing is shown, but the caller still replies to the page.
        val activity = activity ?: return
        if (activity !is FragmentActivity) {
            return
        }

        if (dataModel.mask) {
            showDialogToast(activity, contentView, dataModel)
        } else {
            showPopupToast(activity, contentView, dataModel)
        }
    }

    @SuppressLint("InflateParams")
    private fun showImageToast(
        context: Context,
        imageUrl: String?,
        dataModel: ToastData
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.webvew_toast_with_image, null)
        val icon = contentView.findViewById<ImageView>(R.id.iv_icon)!!
        // Glide loads the image asynchronously, so the toast may appear before the picture does.
        Glide.with(icon).load(imageUrl).into(icon)

        contentView.findViewById<TextView>(R.id.tv_content)!!.text = dataModel.title
        val activity = activity ?: return
        if (activity !is FragmentActivity) {
            return
        }

        if (dataModel.mask) {
            showDialogToast(activity, contentView, dataModel)
        } else {
            showPopupToast(activity, contentView, dataModel)
        }
    }

    private fun showPopupToast(activity: FragmentActivity, contentView: View, dataModel: ToastData) {
        val webView = webView ?: return
        val window = PopupWindow(
            contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stored before showing so a later execute or the timer below can find and close this
        // popup.
        toastRef = WeakReference(window)

        // Closes the popup if the activity is destroyed before the duration timer fires.
        val lifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dismissCurrentToast()
                activity.lifecycle.removeObserver(this)
            }
        }
        activity.lifecycle.addObserver(lifecycleObserver)

        //在dataModel.duration之后关闭 Toast
        contentView.postDelayed({
            // The identity check stops an older popup's timer from closing a newer toast that
            // replaced it; the observer is removed either way.
            if (toastRef?.get() === window) dismissCurrentToast()
            activity.lifecycle.removeObserver(lifecycleObserver)
        }, dataModel.duration.toLong())

        //找anchor
        var anchor: View = webView
        var parent = webView.parent as ViewGroup?
        while (parent != null) {
            if (parent.id == android.R.id.content) {
                anchor = parent
                break
            }
            parent = parent.parent as ViewGroup?
        }

        window.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    @SuppressLint("InflateParams")
    private fun showIconToast(
        context: Context,
        iconCode: String?,
        dataModel: ToastData
    ) {
        // The icon is a glyph code shown as text in an icon font loaded from assets.
        val contentView = LayoutInflater.from(context).inflate(R.layout.webvew_toast_with_icon, null)
        val icon = contentView.findViewById<TextView>(R.id.tv_icon)!!
        val typeface = Typeface.createFromAsset(context.assets, "fonts/webview_icomoon.ttf")
        icon.typeface = typeface
        icon.text = iconCode
        //icon退下来的我们并不需要，需要占位
        val margin = icon.layoutParams as ViewGroup.MarginLayoutParams
        // Sets the top margin to the font's descent at the icon's text size, e.g. a descent of 6.7
        // px gives a 6 px margin.
        margin.topMargin = measureDescent(icon.textSize, typeface)
        contentView.findViewById<TextView>(R.id.tv_content)!!.text = dataModel.title
        val activity = activity ?: return
        if (activity !is FragmentActivity) {
            return
        }

        if (dataModel.mask) {
            showDialogToast(activity, contentView, dataModel)
        } else {
            showPopupToast(activity, contentView, dataModel)
        }
    }

    private fun measureDescent(textSize: Float, typeface: Typeface): Int {
        val paint = Paint()
        paint.typeface = typeface
        paint.textSize = textSize
        // toInt truncates the fractional part.
        return paint.fontMetrics.descent.toInt()
    }
}
