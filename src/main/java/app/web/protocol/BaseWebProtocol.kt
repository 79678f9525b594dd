/*
 * Gives each WebViewProtocol method it overrides a fallback that logs a warning under one shared
 * tag and returns an empty string, false or nothing. The class is abstract, so a concrete protocol
 * extends it and overrides only the calls it supports. Every other call then gets this logged
 * no-op instead of an error.
 */
package app.web.protocol

import android.content.Context
import app.webview.callback.WebViewProtocol
import app.webview.js.RequestConfig
import log.core.Logger2
import java.util.HashMap

abstract class BaseWebProtocol: WebViewProtocol {

    /**
     * Protected so that subclasses can log under the same tag as these fallbacks.
     */
    protected val tag = "TalneNixWeb"

    override fun fetchWithParams(
        context: Context?,
        url: String?,
        header: HashMap<String, String>?,
        param: HashMap<String, String>?,
        config: RequestConfig?
    ): String {
        Logger2.warnWithThrowable(tag, null, "not support post sync request")
        // An empty string rather than null, so callers of the String-returning fetch methods
        // always get a non-null value.
        return ""
    }

    override fun fetchWithConfig(
        context: Context?,
        url: String?,
        param: HashMap<String, String>?,
        config: RequestConfig?
    ): String {
        Logger2.warnWithThrowable(tag, null, "not support get sync request")
        return ""
    }

    override fun openWithParams(context: Context?, url: String?, params: HashMap<String, String>?) {
        Logger2.warnWithThrowable(tag, null, "not supported: old event $url")
    }

    override fun setLoadingEnabled(context: Context?, isDisplay: Boolean) {
        Logger2.warnWithThrowable(tag, null, "not support loading state change !")
    }

    override fun setStatusBarVisible(context: Context?, isDisplay: Boolean) {
        Logger2.warnWithThrowable(tag, null, "not support bounce!")
    }

    override fun requestPermission(context: Context?, url: String?, title: String?, call: WebViewProtocol.PermissionCallback?) {
        Logger2.warnWithThrowable(tag, null, "not support download file")
        // Reports a denial so that a caller waiting on the permission result still gets an answer;
        // when call is null nothing is reported.
        call?.onDenied()
    }

    override fun isAppInstalled(context: Context?, url: String?): Boolean {
        Logger2.warnWithThrowable(tag, null, "not support opencamera !")
        // False makes callers treat the app as not installed.
        return false
    }

    override fun notifyEvent(context: Context?, url: String?, params: String?, source: Int, call: WebViewProtocol.ResultCallback?) {
        // The ResultCallback is not invoked here, so a caller gets no result unless a subclass
        // overrides this.
        Logger2.warnWithThrowable(tag, null, "share p not supported!")
    }

    override fun isSchemeSupported(context: Context?, url: String?): Boolean {
        Logger2.warnWithThrowable(tag, null, "not support open album !")
        // False makes callers treat the scheme as unsupported.
        return false
    }

    override fun showShareDialog(context: Context?, imagePath: String?, content: String?, shareType: String?, shareUrl: String?, call: WebViewProtocol.ResultCallback?) {
        Logger2.warnWithThrowable(tag, null, "share not supported!")
    }

}
