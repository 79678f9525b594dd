/*
 * Shows and hides a loading indicator for the web page, chosen by the URI host: showLoading parses
 * a title and mask flag, and hideLoading tears the indicator down. When the app's command listener
 * does not handle showLoading itself, a masked request shows a LoadingFragment dialog and an
 * unmasked one shows a PopupWindow centred on its anchor. Each show dismisses the other kind, so
 * only one indicator is up at a time. Both are tracked through weak references in the companion
 * object, so a later protocol instance can hide an indicator shown by an earlier one.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.lang.ref.WeakReference

class LoadingProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        // Any other host does nothing and sends no reply, yet execute still returns true.
        when (protocolUri.host) {
            "showLoading" -> {
                requestParams(LoadingCallback(LoadingData::class.java))
            }
            "hideLoading" -> {
                dismissFragment()
                dismissPopup()
                // hideLoading replies with an empty Meta even when nothing was showing.
                webView?.mtCommandScriptListener?.clearData()
                evaluateJavascript(WebViewResult(handlerCode, Meta()))
            }
        }
        return true
    }

    fun dismissFragment() {
        fragmentRef?.get()?.dismissAllowingStateLoss()
        fragmentRef = null
    }

    /**
     * Also removes the web view's key listener that showPopup installs. Returns true only when a
     * popup was actually showing, so the back-key handler consumes the key only in that case.
     */
    fun dismissPopup(): Boolean {
        webView?.setOnKeyListener(null)
        val popup = popupRef?.get() ?: return false
        var dismissed = false
        if (popup.isShowing) {
            dismissed = true
            popup.dismiss()
        }
        popupRef = null
        return dismissed
    }

    fun showDialog(activity: FragmentActivity, data: LoadingData) {
        dismissPopup()
        // Reuses the fragment if the weak reference still holds it; once added only its title
        // changes, so repeated showLoading calls do not stack dialogs.
        var fragment = fragmentRef?.get()
        if (fragment == null) {
            fragment = LoadingFragment(data)
            fragmentRef = WeakReference(fragment)
        }
        if (!fragment.isAdded) {
            fragment.show(activity.supportFragmentManager, "showLoading")
        } else {
            fragment.updateTitle(data)
        }
    }

    fun showPopup(activity: FragmentActivity, container: ViewGroup, data: LoadingData) {
        dismissFragment()
        var popup = popupRef?.get()
        if (popup == null) {
            val loadingView = LayoutInflater.from(activity).inflate(R.layout.webview_loading_dialog, container, false)
            popup = PopupWindow(loadingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupRef = WeakReference(popup)
        }
        // Dismisses the popup when the activity is destroyed.
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @Suppress("UNUSED_PARAMETER")
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dismissPopup()
            }
        })
        popup.contentView.findViewById<TextView>(R.id.tv_content)!!.text = data.title
        if (!popup.isShowing) {
            popup.showAtLocation(container, Gravity.CENTER, 0, 0)
        }
        // While the popup is up, back on the web view closes it; when none is showing dismissPopup
        // returns false and the key passes on.
        webView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return dismissPopup()
                }
                return false
            }
        })
    }

    inner class LoadingCallback(
            c: Class<LoadingData>
    ) : ParamCallback<LoadingData>(c) {

        override fun onReceiveValue(model: LoadingData) {
            val activity = activity ?: return
            var child: ViewGroup = webView ?: return
            if (activity !is FragmentActivity) {
                return
            }
            // The listener gets first chance; the built-in indicators are used only when it
            // returns something other than true, including when no listener exists.
            if (webView?.mtCommandScriptListener?.showLoading(model) != true) {
                // Anchor the popup on the activity's content view when the web view sits inside it
                var container = child.parent as ViewGroup?
                while (container != null) {
                    if (container.id == android.R.id.content) {
                        child = container
                        break
                    }
                    container = container.parent as ViewGroup?
                }
                // If no ancestor is the content view, child stays the web view itself and the
                // popup anchors there.
                if (model.mask) {
                    showDialog(activity, model)
                } else {
                    showPopup(activity, child, model)
                }
            }
            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
        }
    }

    class LoadingData : UnProguard {
        @SerializedName("title")
        var title: String = ""

        @SerializedName("mask")
        var mask: Boolean = false
    }

    /**
     * The null default lets the fragment be built without arguments, as the system does when
     * recreating it; onCreateView then dismisses it at once.
     */
    class LoadingFragment(val loadingData: LoadingData? = null) : DialogFragment() {
        fun updateTitle(model: LoadingData) {
            view?.findViewById<TextView>(R.id.tv_content)?.text = model.title
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            if (loadingData == null) {
                dismissAllowingStateLoss()
                return null
            }
            val root = inflater.inflate(R.layout.webview_loading_dialog, container, false)
            root.findViewById<TextView>(R.id.tv_content)!!.text = loadingData.title
            // Back presses and outside touches cannot close the dialog; only dismissFragment
            // removes it.
            isCancelable = false
            dialog?.setCanceledOnTouchOutside(false)
            return root
        }

        override fun onStart() {
            super.onStart()
            dialog?.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.dimAmount = 0f
                // Reassigning attributes applies the changed dimAmount to the window; at 0 the
                // screen behind is not darkened.
                attributes = attributes
            }
        }
    }

    companion object {
        /**
         * Static, so shared by every LoadingProtocol instance; weak references let the indicators
         * be collected once nothing else holds them.
         */
        private var fragmentRef: WeakReference<LoadingFragment>? = null
        private var popupRef: WeakReference<PopupWindow>? = null
    }
}
