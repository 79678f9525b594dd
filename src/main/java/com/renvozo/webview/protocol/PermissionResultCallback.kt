/*
 * Resumes or abandons a save after the storage-permission prompt raised by SaveImageProtocol's
 * SaveRequestCallback. Only the first grant result decides: a grant hands the kept params to
 * dispatchSaveRequest, while a refusal or an empty result array shows PermissionDeniedFragment and
 * sends the page code 403 echoing the params.
 */
package com.renvozo.webview.protocol

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.permission.WebViewPermissionBean
import com.renvozo.webview.fragment.PermissionDeniedFragment
import com.renvozo.webview.fragment.RequestPermissionDialogFragment

/**
 * Keeps the protocol, the original request and the activity so the save can continue once the
 * asynchronous permission flow reports back.
 */
internal class PermissionResultCallback(
    private val protocol: SaveImageProtocol, private val params: SaveImageProtocol.RequestParams,
    private val activity: Activity
) : RequestPermissionDialogFragment.PermissionCallback {
    override fun onPermissionsFinished(
        permissions: List<WebViewPermissionBean>,
        grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //权限通过
            protocol.dispatchSaveRequest(params)
        } else {
            PermissionDeniedFragment(Manifest.permission.WRITE_EXTERNAL_STORAGE).show(
                (activity as FragmentActivity).supportFragmentManager,
                "PermissionDeniedFragment"
            )
            protocol.evaluateJavascript(
                WebViewResult(
                    protocol.handlerCode, Meta(
                        403,
                        "permission denied", params
                    )
                )
            )
        }
    }
}
