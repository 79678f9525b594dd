/*
 * Turns a web page's login request into a call on an account provider and posts the outcome back
 * to the page. execute has the base class parse parameters into Data, and the callback's notify
 * passes its raw string to sendLoginResult. That method replies with a 404 result when a.b.a() is
 * null, or otherwise forwards the provider's code, message and bean. Both replies go through
 * MTJs.postMessage, carrying an i_2 built around handlerCode.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import e.i.i.e.a
import e.i.i.f.u
import e.i.i.g.e_2
import e.i.i.g.i_2
import e.i.i.h.d_2
import f.s.j0

/** 账号登录协议 */
class MTAccountLoginProtocol : u {

    constructor(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : super(
        activity, commonWebView, protocol
    )


    override fun execute(): Boolean {
        requestParams(ProtocolResultCallback(Data::class.java))
        return true
    }

    inner class ProtocolResultCallback(clazz: Class<Data>) : u.b<Data>(clazz) {
        /**
         * The parsed Data is ignored, so only the string from notify reaches the provider.
         */
        override fun onReceiveValue(bean: Data?) {
        }

        override fun notify(value: String) {
            sendLoginResult(value)
        }
    }

    /**
     * The string is echoed back inside every e_2 reply. Without an activity nothing is sent, and
     * the page gets no answer.
     */
    private fun sendLoginResult(error: String?) {
        val activity = this.activity ?: return;
        val provider = a.b.a()
        if (provider == null) {
            val bean = i_2(
                handlerCode,
                e_2(404, "协议未实现，请同账号SDK一起使用", error),
            )
            webView?.evaluateJavascript("javascript:MTJs.postMessage(${d_2.b().toJson(bean)});", null)
            return
        }
        provider.c(activity, error, object : a.a_2 {
            override fun a(
                resultCode: Int,
                message: String,
                resultBean: Any?,
            ) {
                // A null resultBean is replaced by j0.d(), so the reply always carries a third
                // value.
                val bean = i_2(
                    handlerCode, e_2(resultCode, message, error), resultBean ?: j0.d()
                )
                webView?.evaluateJavascript(
                    "javascript:MTJs.postMessage(${d_2.b().toJson(bean)});", null
                )
            }
        })

    }


    /**
     * @Desc 请求参数
     */
    class Data : UnProguard


    override fun isNeedProcessInterval(): Boolean {
        return true;
    }

}
