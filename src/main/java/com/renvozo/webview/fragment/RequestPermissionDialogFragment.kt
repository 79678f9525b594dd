/*
 * Requests a list of runtime permissions one at a time. While a request is pending, a transparent
 * banner at the top shows that permission's title and description. requestPermissionAt skips
 * permissions already granted; otherwise it asks for the current one and schedules the banner to
 * become visible after 200 ms. onRequestPermissionsResult records the answer, then either moves to
 * the next index or dismisses. Results are stored in grantResults by list index, and onDestroyView
 * hands the list and the results to the callback unless the activity is finishing. If the list is
 * missing or empty, or there is no callback, the dialog dismisses without requesting anything.
 */
package com.renvozo.webview.fragment

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.webview.permission.WebViewPermissionBean
import com.renvozo.webview.R

/**
 * Get permissions and show the reason with dialog
 */
class RequestPermissionDialogFragment(
    private val permissions: List<WebViewPermissionBean>? = null,
    private val callback: PermissionCallback? = null
) : DialogFragment() {
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var rootView: View? = null
    /**
     * Holds one slot per permission, each starting at -1, which equals
     * PackageManager.PERMISSION_DENIED. Permissions the sequence never reaches are therefore
     * reported as denied.
     */
    private val grantResults = permissions?.let { IntArray(it.size) { -1 } } ?: intArrayOf()
    /**
     * Name of the permission currently being requested. It is used when the system returns an
     * empty permissions array.
     */
    private var currentPermission = ""
    /**
     * Posted after each request and removed when the result arrives, so makeViewVisible runs only
     * if no answer comes within 200 ms.
     */
    private var showRunnable = Runnable {
        makeViewVisible()
    }

    interface PermissionCallback {
        fun onPermissionsFinished(permissions: List<WebViewPermissionBean>, grantResults: IntArray)
    }

    /**
     * Recurses forward through granted permissions. For example, with three permissions where the
     * first two are granted, a call at index 0 records both and then requests the third. If every
     * remaining permission is granted, it dismisses. It requires permissions to be non-null and
     * index to be in range.
     */
    fun requestPermissionAt(index: Int) {
        val context = requireContext()
        val permission = permissions!![index]
        currentPermission = permission.permission
        if (ContextCompat.checkSelfPermission(
                context,
                permission.permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            grantResults[index] = PackageManager.PERMISSION_GRANTED
            if (index + 1 < permissions.size) {
                requestPermissionAt(index + 1)
            } else {
                dismissAllowingStateLoss()
            }
        } else {
            titleView?.setText(permission.title)
            descView?.setText(permission.description)
            requestPermissions(arrayOf(permission.permission), PERMISSION_REQUEST_CODE)
            rootView?.postDelayed(showRunnable, 200L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        if (!permissions.isNullOrEmpty() && callback != null) {
            rootView = inflater.inflate(
                R.layout.webview_request_permission_tips,
                container,
                false
            )
            rootView?.apply {
                titleView = findViewById(R.id.tv_title)
                descView = findViewById(R.id.tv_desc)
            }
            // Starts the sequence while the view is being created. The views are looked up first
            // so their texts can be set. If every permission is already granted, dismissal is
            // requested before the dialog appears.
            requestPermissionAt(0)
            rootView
        } else {
            dismissAllowingStateLoss()
            null
        }

    private fun makeViewVisible() {
        rootView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // No callback is sent while the activity is finishing. Otherwise it fires each time the
        // view is destroyed, including after a dismissal.
        if (activity?.isFinishing == false) {
            callback?.onPermissionsFinished(permissions!!, grantResults)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        rootView?.removeCallbacks(showRunnable)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // When the request is interrupted, the system returns empty arrays. In that case the
            // tracked permission and a fresh self-check stand in for the missing values.
            val permission = if (permissions.isEmpty()) {
                currentPermission
            } else {
                permissions[0]
            }
            val grantResult = if (grantResults.isEmpty()) {
                ContextCompat.checkSelfPermission(requireContext(), permission)
            } else {
                grantResults[0]
            }
            var next = -1
            var find = false
            // Every entry with a matching name receives the result. A match sets next to the
            // following index unless that entry is aborted and was denied. For example, a single
            // matching aborted entry that was denied leaves next at -1, so the dialog dismisses.
            this.permissions?.forEachIndexed { index, webViewPermissionBean ->
                if (webViewPermissionBean.permission == permission) {
                    this.grantResults[index] = grantResult
                    if (!webViewPermissionBean.aborted || PackageManager.PERMISSION_DENIED != grantResult) {
                        if (index + 1 < this.permissions.size) {
                            next = index + 1
                        }
                    }
                    find = true
                }
            }

            // If no entry matched, nothing further is requested and the dialog stays as it is.
            if (next != -1) {
                requestPermissionAt(next)
            } else if (find) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            // Turns off dimming, stretches the window to full width and pins it to the top, so the
            // banner overlays the screen without darkening it.
            attributes.apply {
                dimAmount = 0F
                gravity = Gravity.TOP
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            attributes = attributes
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Defers the show transaction until the activity reaches the resumed state.
     */
    fun showWhenResumed(activity: FragmentActivity) {
        activity.lifecycleScope.launchWhenResumed {
            show(activity.supportFragmentManager, "RequestPermissionDialogFragment")
        }
    }

    companion object {
        private const val PERMISSION_REQUEST_CODE = 0x173
    }
}
