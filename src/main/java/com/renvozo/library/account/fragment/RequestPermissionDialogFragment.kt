/*
 * Requests permissions one at a time in list order and shows a transparent top banner with each
 * permission's title and description. Permissions that are already granted are recorded and
 * skipped without prompting. After each system result it moves to the next entry unless an aborted
 * entry was denied. The per-entry results are handed to the listener when the view is destroyed.
 */
package com.renvozo.library.account.fragment

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.R
import app.lib.account.sdk.permission.AccountPermissionBean

/**
 * If the permission list is null or empty, or the listener is null, the dialog dismisses itself at
 * once.
 */
class RequestPermissionDialogFragment(
    private val permissions: List<AccountPermissionBean>? = null,
    private val listener: PermissionResultListener? = null
) : DialogFragment() {

    /**
     * Holds one slot per permission, set to -1 until that permission is checked; -1 is also the
     * value of PERMISSION_DENIED.
     */
    private val results: IntArray = IntArray(permissions?.size ?: 0) { -1 }
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var rootView: View? = null
    /**
     * Remembers the permission being requested, for callbacks that arrive with an empty
     * permissions array.
     */
    private var currentPermission: String = ""

    // 延迟显示提示视图
    private var hideRunnable: Runnable? = Runnable { rootView?.visibility = View.VISIBLE }

    /**
     * Recurses past granted entries; for [A granted, B not], results[0] becomes 0 and B is
     * requested. The banner is only revealed 200 ms later by hideRunnable, so a system reply that
     * arrives sooner cancels it and the banner never shows.
     */
    public fun requestPermissionAt(index: Int) {
        val ctx = requireContext()
        val bean = permissions!![index]
        currentPermission = bean.permission
        if (ContextCompat.checkSelfPermission(
                ctx,
                bean.permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            results[index] = PackageManager.PERMISSION_GRANTED
            val next = index + 1
            if (next < permissions.size) {
                requestPermissionAt(next)
            } else {
                // Reached when every remaining entry is already granted, so no prompt is shown.
                dismissAllowingStateLoss()
            }
            return
        } else {
            titleView?.text = bean.title
            descView?.text = bean.desc
            requestPermissions(arrayOf(bean.permission), REQUEST_CODE)
            rootView?.postDelayed(hideRunnable, 200L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return if (permissions.isNullOrEmpty().not() && listener != null) {
            rootView = inflater.inflate(R.layout.account_request_permission_tips, container, false)
            titleView = rootView?.findViewById(R.id.tv_title)
            descView = rootView?.findViewById(R.id.tv_desc)
            requestPermissionAt(0)
            rootView
        } else {
            dismissAllowingStateLoss()
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Entries never reached keep -1 in the array passed to the listener.
        listener?.onResult(permissions!!, results)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Cancels any pending banner reveal now that the system has replied.
        rootView?.removeCallbacks(hideRunnable)
        if (REQUEST_CODE == requestCode) {
            val permission =
                if (permissions.isEmpty()) currentPermission else permissions[0]
            val result =
                if (grantResults.isNotEmpty()) grantResults[0] else ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                )
            var hit = false
            var nextIdx = -1
            // Every entry with a matching permission string is updated, and the next index follows
            // the last match.
            this.permissions?.forEachIndexed { index, bean ->
                if (bean.permission == permission) {
                    hit = true
                    results[index] = result
                    val next = index + 1
                    // Continues unless the entry is aborted and was denied; an aborted entry that
                    // is granted still moves on.
                    if (!bean.isAborted() || PackageManager.PERMISSION_DENIED != result) {
                        if (next < this.permissions.size) {
                            nextIdx = next
                        }
                    }
                }
            }
            if (nextIdx != -1) {
                requestPermissionAt(nextIdx)
            } else {
                // A callback that matches no entry leaves the dialog open.
                if (hit) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // Full width, pinned to the top, with no dimming and a transparent background, so only the
        // tips layout is visible.
        dialog?.window?.apply {
            val attr = attributes
            attr.dimAmount = 0f
            attr.gravity = Gravity.TOP
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = attr
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Gets the original list and a results array aligned to it by index.
     */
    fun interface PermissionResultListener {
        fun onResult(permissions: List<AccountPermissionBean>, result: IntArray)
    }
}

/**
 * Request code used for the permission request and checked in onRequestPermissionsResult.
 */
private const val REQUEST_CODE = 371
