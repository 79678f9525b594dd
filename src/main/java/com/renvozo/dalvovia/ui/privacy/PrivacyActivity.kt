/*
 * Shows a web page in an in-app WebView, taking the address and a first header title from the
 * launching Intent's "url" and "title" extras. initView attaches the chrome and view clients and a
 * listener whose only active hook swaps the header for the loaded page's own title. Back presses
 * walk the WebView history before the activity closes, and the pause, resume and destroy callbacks
 * are forwarded to the WebView.
 */
package com.renvozo.dalvovia.ui.privacy

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.WindowManager
import android.webkit.WebView
import app.coroutine.scope.CommonWebChromeClient
import app.coroutine.scope.CommonWebViewClient
import app.webview.callback.WebViewListener
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.databinding.ActivityPrivacyBinding
import com.renvozo.webview.core.CommonWebView

class PrivacyActivity : BaseBindingActivity<ActivityPrivacyBinding>() {

    override fun initView() {
        // Keeps the status bar opaque, matching needsTranslucentStatus returning false below.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        binding.webView.webChromeClient = PrivacyWebChromeClient()
        binding.webView.webViewClient = PrivacyWebViewClient()
        binding.webView.setCommonWebViewListener(object : WebViewListener {
            override fun onPageSuccess(
                webView: WebView?,
                url: String?
            ) {
                // Runs after a successful load and replaces the title taken from the extra; a null
                // WebView gives a null title, which a TextView shows as empty text.
                binding.titleText.text = webView?.title
            }

            // The remaining hooks return false or do nothing, so no script, intent, unknown scheme
            // or download is handled by this listener.
            override fun isScriptSupport(webView: CommonWebView, uri: Uri): Boolean = false

            override fun onInterceptIntent(context: Context, data: Intent?, url: String?): Boolean = false

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {}

            override fun onPageError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

            override fun onExecuteUnKnownScheme(commonWebView: CommonWebView, uri: Uri): Boolean {
                return false
            }

            override fun onInterruptDownloadStart(
                url: String,
                userAgent: String,
                contentDisposition: String,
                mimeType: String,
                contentLength: Long
            ): Boolean {
                return false
            }

            override fun onInterruptExecuteScript(commonWebView: CommonWebView, uri: Uri): Boolean {
                return false
            }

            override fun onInterruptInitJavaScript(commonWebView: CommonWebView): Boolean {
                return false
            }
        })
        binding.backImage.setOnClickListener { onBackPressed() }
        binding.shareImage.setOnClickListener { finish() }

        // Set before loading so the header shows the extra's title until a page title arrives; a
        // missing extra yields null.
        binding.titleText.text = intent.getStringExtra("title")
        binding.webView.loadUrlSimple(intent.getStringExtra("url"))
    }

    /**
     * 网页返回监听
     */
    override fun onBackPressed() {
        // For example, after following two links, two back presses return to the first page and a
        // third closes the activity.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun needsTranslucentStatus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base class teardown runs.
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's extra processing while the activity is not in the foreground;
        // onResume below undoes it.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    class PrivacyWebChromeClient : CommonWebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    class PrivacyWebViewClient : CommonWebViewClient() {

        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(webView, url)
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
        }
    }
}
