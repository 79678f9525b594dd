/*
 * Walks the user through runtime permission requests, then opens a web page if every requested
 * permission was granted. onCreate reads the permission groups, url and flags from the intent and
 * keeps only the groups whose first key is still denied. requestNextPermission asks for one group
 * at a time with request code 2001, and onRequestPermissionsResult records each outcome and
 * continues the chain. When no groups are left, finishWithResult opens the page only if nothing in
 * permissionDeniedMap is still denied. A permanent denial can instead send the user to system
 * settings.
 */
package com.renvozo.finance.ui.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.finance.FinanceRouter
import app.ui.permission.PermissionDialog
import app.ui.permission.PermissionDialog2
import app.core.util.LogUtils
import app.image.util.StatusBarUtils
import com.renvozo.finance.R
import com.renvozo.finance.features.auth.model.ApplyPermissionModel

class PermissionManagerActivity : Activity() {

    /**
     * url, isClose and isShare are read in onCreate and passed unchanged to
     * FinanceRouter.openWebActivity.
     */
    private var url: String? = null
    private var isClose = false
    private var isShare = false
    private lateinit var applyPermissionModel: ApplyPermissionModel
    /**
     * Groups still to be asked, in the model's order.
     */
    private val permissionInfos: MutableList<ApplyPermissionModel.PermissionInfo> = mutableListOf()
    /**
     * Maps every key of each requested group to its latest grant result, starting at
     * PERMISSION_DENIED.
     */
    private val permissionDeniedMap: MutableMap<String, Int> = mutableMapOf()
    private var dialog: PermissionDialog? = null
    /**
     * Title of the group in flight, inserted into the settings prompt text.
     */
    private var currentTitle = ""

    /**
     * 权限回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // 2001 is the code used by requestNextPermission.
        if (requestCode == 2001) {
            // An empty result means the request was interrupted, so nothing is recorded and the
            // chain simply continues.
            if (permissions.isNotEmpty()) {
                for (index in permissions.indices) {
                    permissionDeniedMap[permissions[index]] = grantResults[index]
                }
                // Only the first key decides the prompt: when it is denied and the system gives no
                // rationale, the user is offered the settings page instead of a new request.
                if (grantResults[0] == PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    val msg = getString(R.string.mtf_setting_msg, currentTitle)
                    PermissionDialog2(this@PermissionManagerActivity, msg,
                            object : PermissionDialog2.PermissionListener {
                                override fun onCancel() {
                                    dialog?.dismiss()
                                    // Declining settings moves on to the next group.
                                    requestNextPermission()
                                }

                                override fun onConfirm() {
                                    dialog?.dismiss()
                                    // openAppSettings finishes this activity, so the web page is
                                    // not opened.
                                    openAppSettings()
                                }
                            }).show()
                } else {
                    dialog?.dismiss()
                    requestNextPermission()
                }
                LogUtils.debug("TAG", "permissionDeniedMap$permissionDeniedMap")
            } else {
                dialog?.dismiss()
                requestNextPermission()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun requestNextPermission() {
        for (info: ApplyPermissionModel.PermissionInfo in permissionInfos) {
            if (!info.isPermissionGranted) {
                // The flag marks the group as already asked so the loop skips it next time; the
                // real outcome is kept in permissionDeniedMap.
                info.isPermissionGranted = true

                if (dialog != null && dialog!!.isShowing) {
                    dialog?.dismiss()
                }

                dialog = null
                // Groups with no description are requested without an explanation dialog.
                if (!TextUtils.isEmpty(info.describe)) {
                    dialog = PermissionDialog(this@PermissionManagerActivity,
                            info.title, info.describe)
                }
                dialog?.show()
                currentTitle = info.title
                ActivityCompat.requestPermissions(this, info.key, 2001)
                // Returning stops the loop, so only one request is pending at a time.
                return
            }
        }
        // Reached once every group has been asked.
        finishWithResult()
    }

    /**
     * 打开应用的详情页
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + packageName)

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
        // Finishing here ends the flow without opening the page.
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarTransparent(this, false)
        try {
            // A missing or wrong-typed extra throws here and the catch below closes the activity.
            applyPermissionModel = intent.getSerializableExtra("permission_info") as ApplyPermissionModel
            url = intent.getStringExtra("url")
            isClose = intent.getBooleanExtra("isClose", false)
            isShare = intent.getBooleanExtra("isShare", false)

            for (info: ApplyPermissionModel.PermissionInfo in applyPermissionModel.apply_permission) {
                // Only the first key of a group is checked; if it is granted, the whole group is
                // skipped.
                if (ContextCompat.checkSelfPermission(this,
                                info.key[0]) == PERMISSION_DENIED) {
                    permissionInfos.add(info)
                    for (permission in info.key) {
                        permissionDeniedMap[permission] = PERMISSION_DENIED
                    }
                }
            }
            // Nothing to ask means the page opens at once.
            if (permissionInfos.size > 0) {
                requestNextPermission()
            } else {
                FinanceRouter.openWebActivity(this, url, "", isShare, isClose)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onDestroy() {
        LogUtils.debug("TAG", "permissionDeniedMap$permissionDeniedMap")
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * 选定权限后打开页面
     */
    private fun finishWithResult() {
        // Example: CAMERA granted (0) but WRITE still denied (-1) leaves isAllGranted false, so
        // the activity closes without opening the page.
        var isAllGranted = true
        for ((_, value) in permissionDeniedMap) {
            if (value == PERMISSION_DENIED) {
                isAllGranted = false
            }
        }
        if (isAllGranted) {
            FinanceRouter.openWebActivity(this, url, "", isShare, isClose)
        }
        finish()
    }
}
