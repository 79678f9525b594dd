/*
 * Answers a web page's permission request: handle builds a WebRequestHandler for the incoming Uri,
 * stores that handler's code in a field and asks the page for its parameters, parsed into
 * RequestPermissionData.
 */
package com.renvozo.library.account.protocol

import account.webjs.UriHandler
import account.webjs.WebRequestHandler
import android.app.Activity
import android.net.Uri
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class AccountRequestPermission : UriHandler() {
    private lateinit var handlerCode: String

    class RequestPermissionData : UnProguard {
        @SerializedName("type")
        var type: String = ""
    }

    override fun handle(uri: Uri, activity: Activity?, webView: CommonWebView): Boolean {
        object : WebRequestHandler(activity, webView, uri) {
            init {
                // handlerCode is lateinit and is set only here, so reading it before handle has
                // run throws.
                this@AccountRequestPermission.handlerCode = getHandlerCode()
                requestParams(object : BaseScript.ParamCallback<RequestPermissionData>(RequestPermissionData::class.java) {
                    override fun onReceiveValue(requestPermissionData: RequestPermissionData?) {

                    }
                })

            }

        }
        // Returns false whatever the page sends, and the parameter callback leaves the received
        // data unused.
        return false
    }

    override fun onStart(uri: Uri) {

    }

    override fun onFinish(uri: Uri) {

    }
}
