/*
 * Hosts a CommonWebView for one url taken from its launch intent, shown either full-screen with a
 * translucent status bar or with a visible action bar and title. onCreate applies the theme and
 * inflates the layout, then calls init, which reads the other extras, sets the web view's margin
 * and installs the script, chrome and view clients before loading the url. The clients share the
 * mode flag and the launch url to drive the title text, the loading dialog and the error back
 * icon. Back presses walk the page history before closing, and lifecycle calls are forwarded to
 * the web view.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.coroutine.scope.CommonWebChromeClient
import app.coroutine.scope.CommonWebViewClient
import app.talnenix.ui.util.LoadingDialogHelper
import app.web.protocol.BaseWebProtocol
import app.webview.callback.WebViewListener
import app.webview.callback.handleInitJs
import app.webview.js.ToggleConfig
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.databinding.TalnenixActivityCommWebBinding
import com.renvozo.webview.core.CommonWebView
import log.core.Logger2

class SubSimpleWebActivity : BaseCompatActivity(), WebViewListener {

    companion object {
        /**
         * These getters expose the private extra names, so launch and onCreate/init read and write
         * the same keys.
         */
        fun getFullScreenKey(): String {
            return STATUS_BAR_KEY
        }

        fun getTitleKey(): String {
            return TITLE_KEY
        }

        fun getBackEnabledKey(): String {
            return ALLOW_BACK_KEY
        }

        fun getUrlKey(): String {
            return URL_KEY
        }

        /**
         * With the defaults, the page is full-screen, has no fixed title, and lets back presses
         * navigate web history.
         */
        fun launch(context: Context, themeId: Int, url: String, fullScreen: Boolean = true, title: String = "", allowBack : Boolean = true) {
            val intent = Intent(context, SubSimpleWebActivity::class.java)
            intent.putExtra("themeId", themeId)
            intent.putExtra(getUrlKey(), url)
            intent.putExtra(getFullScreenKey(), fullScreen)
            intent.putExtra(getTitleKey(), title)
            intent.putExtra( getBackEnabledKey(), allowBack)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
            // context such as the application context, so the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private const val URL_KEY = "url"
        private const val STATUS_BAR_KEY = "p_f_s"
        private const val TITLE_KEY = "p_t"
        private const val ALLOW_BACK_KEY = "ph_b"
    }

    private val TAG = "TalneNixWeb"

    private var url = ""
    private var isStatusBarTransparent = true
    private var themeId = 1
    /**
     * This is nullable because getStringExtra returns null when the extra is missing. A non-empty
     * value overrides the page title.
     */
    private var title: String? = ""
    private var allowWebBack = true
    /**
     * The binding is inflated on first access, in setContentView after setTheme. NONE skips
     * locking because only the main thread touches it.
     */
    private val binding: TalnenixActivityCommWebBinding by lazy(LazyThreadSafetyMode.NONE) {
        TalnenixActivityCommWebBinding.inflate(layoutInflater)
    }

    fun init() {
        url = intent.getStringExtra(URL_KEY) ?: ""
        isStatusBarTransparent = intent.getBooleanExtra(STATUS_BAR_KEY, true)
        // In full-screen mode the page starts at the top edge under the translucent status bar.
        // Otherwise the action bar is shown, and a top margin equal to its height keeps the page
        // below it.
        if (isStatusBarTransparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            if (binding.webView.layoutParams is MarginLayoutParams) {
                val viewlp = binding.webView.layoutParams as MarginLayoutParams
                viewlp.topMargin = 0
            }
        } else {
            binding.actionBar.visibility = View.VISIBLE
            if (binding.webView.layoutParams is MarginLayoutParams) {
                val viewlp = binding.webView.layoutParams as MarginLayoutParams
                viewlp.topMargin = resources.getDimensionPixelSize(R.dimen.talnenix_action_bar_height)
            }
        }
        allowWebBack = intent.getBooleanExtra(ALLOW_BACK_KEY, true)

        binding.webView.setEvaluateJavascriptEnable(true)
        binding.webView.setMTCommandScriptListener(object : BaseWebProtocol() {
            override fun onToggle(
                context: Context?,
                isFullScreen: Boolean,
                url: String?,
                title: String?,
                config: ToggleConfig?
            ) {
                // Opens the requested url in a new instance of this activity with the same theme.
                // A null context or an empty url is only logged.
                if (context == null || url.isNullOrEmpty()) {
                    Logger2.warnWithThrowable(TAG, null, "input unknown value of $context, $url")
                    return
                }
                launch(this@SubSimpleWebActivity, themeId, url, config?.cancelable ?: true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                handleInitJs(this, view, url)

                // In action-bar mode the url becomes the title text, so whichever of this and
                // onReceivedTitle runs last decides what the bar shows.
                if (!isStatusBarTransparent) {
                    binding.titleText.text = url
                }
            }
        })
        binding.webView.setWebChromeClient(object : CommonWebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress arrives many times during a load, so showLoading can be called
                // repeatedly before hideLoading runs at 100.
                if (newProgress < 100) {
                    LoadingDialogHelper.showLoading(this@SubSimpleWebActivity, themeId)
                } else {
                   LoadingDialogHelper.hideLoading()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!isStatusBarTransparent) {
                    binding.titleText.text = title
                    // A title from the intent wins. With the title "Help", the page's own title is
                    // set first and then replaced by "Help".
                    if (!this@SubSimpleWebActivity.title.isNullOrEmpty()) {
                        binding.titleText.text = this@SubSimpleWebActivity.title
                    }
                }
            }

        })
        binding.webView.setWebViewClient(object : CommonWebViewClient() {
            // The icon changes only in full-screen mode, and only when the compared url exactly
            // equals the activity's launch url field. That field is named url here, because the
            // parameter is called currentUrl. A load that ends on a redirected url therefore never
            // shows it.
            fun updateErrorButton(currentUrl: String?, show: Boolean = true) {
                if (isStatusBarTransparent && currentUrl != null) {
                    //只有加载的是 activity 的 url 的时候才需要加载
                    if (TextUtils.equals(currentUrl, url)) {
                        if (show) {
                            binding.errorBackIcon.visibility = View.VISIBLE
                        } else {
                            binding.errorBackIcon.visibility = View.GONE
                        }
                    }
                } else {
                    Logger2.debug(TAG, "not need show error btn")
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start hides the icon again, so it reflects only errors raised since
                // the latest load began.
                updateErrorButton(url, false)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // This uses the view's current url rather than the failing request's url, so a
                // failing subresource on the launch page also shows the icon.
                updateErrorButton(view?.url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                updateErrorButton(view?.url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                updateErrorButton(view?.url)
            }
        })

        // The url is loaded only after all three clients are installed, so the first load's
        // callbacks reach them.
        binding.webView.loadUrl(url)
        // Both icons finish the activity directly, without stepping back through web history.
        val clickListener = View.OnClickListener { finish() }

        binding.errorBackIcon.setOnClickListener(clickListener)
        binding.webBackIcon.setOnClickListener(clickListener)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.webView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // With web back enabled, back first steps through page history and then lets the web view
        // handle a navigator close. The activity handles back itself only when neither applies, or
        // when web back is disabled.
        if (allowWebBack && binding.webView != null) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return
            }
            if (binding.webView.isNavigatorClose()) {
                binding.webView.handleNavigatorClose()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeId = intent.getIntExtra("themeId", -1)
        title = intent.getStringExtra(TITLE_KEY)
        // The theme is set before setContentView, so the lazily inflated binding uses it. A
        // missing extra gives -1.
        setTheme(themeId)

        setContentView(binding.root)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is detached and emptied before destroy, so it is no longer in the view
        // hierarchy when it is destroyed.
        if (binding.webView.parent != null && binding.webView.parent is ViewGroup) {
            (binding.webView.parent as ViewGroup).removeView(binding.webView)
        }
        binding.webView.removeAllViews()
        binding.webView.destroy()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    /**
     * These WebViewListener hooks return false in every case and use none of their arguments.
     */
    override fun onInterruptExecuteScript(view: CommonWebView?, uri: Uri?): Boolean {
        return false
    }

    override fun onInterruptInitJavaScript(view: CommonWebView?): Boolean {
        return false
    }

    override fun onExecuteUnKnownScheme(view: CommonWebView?, uri: Uri?): Boolean {
        return false
    }

    override fun onInterruptDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ): Boolean {
        return false
    }
}
