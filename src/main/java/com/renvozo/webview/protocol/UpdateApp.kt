/*
 * Checks for an app update on the web page's request: execute passes the FragmentActivity to the
 * app command listener and turns its boolean callback into a bridge reply. True gives an empty
 * success Meta, and false gives code 410 with a message that the app is already the latest
 * version. UpdateDialogFragment is a confirm dialog whose upgrade button opens the app market for
 * this package and whose cancel button just closes it.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.WebViewUtils

/**
 * 检查应用更新
 */
class UpdateApp(
        activity: Activity,
        commonWebView: CommonWebView,
        protocol: Uri
) : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        // Returns false when the activity is gone; with a non-FragmentActivity it returns true but
        // never replies to the page.
        val activity = activity ?: return false
        if (activity !is FragmentActivity) {
            return true
        }
        // The reply is sent only when the listener invokes this callback.
        appCommandScriptListener.updateApp(activity) {
            val result = if (it) {
                WebViewResult(handlerCode, Meta())
            } else {
                WebViewResult(handlerCode, Meta(code = 410, message = "Lastest app version"))
            }
            evaluateJavascript(result)
        }

        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    class UpdateDialogFragment : DialogFragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Reuses the confirm dialog layout with the title hidden; the cancel button is looked
            // up with a safe call, so a layout without it still works.
            val view = inflater.inflate(R.layout.webview_confirm_dialog, container, false)
            view.findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_content)!!.text = getString(
                R.string.webivew_upgrade_content
            )
            view.findViewById<TextView>(R.id.tv_confirm)!!.apply {
                setText(getString(R.string.webivew_goto_upgrade))
                setTextColor(Color.WHITE)
                setOnClickListener(::onUpgradeClick)
            }
            view.findViewById<TextView>(R.id.tv_cancel)?.apply {
                setText(getString(R.string.webivew_not_upgrade))
                setOnClickListener(::onCancelClick)
            }
            return view
        }

        override fun onStart() {
            super.onStart()
            dialog?.window?.apply {
                val params = attributes
                // Width is 280/360 of the system screen width, e.g. 1080 px wide gives 840 px.
                params.width = Resources.getSystem().displayMetrics.widthPixels * 280 / 360
                attributes = params
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        private fun onUpgradeClick(view: View) {
            // Opens the market page for this app's own package, then closes the dialog.
            WebViewUtils.openAppMarket(view.context, view.context.packageName)
            dismissAllowingStateLoss()
        }

        private fun onCancelClick(view: View) {
            dismissAllowingStateLoss()
        }
    }
}
