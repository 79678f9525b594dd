/*
 * A dialog button handler that, when clicked, passes the stored activity and theme id to
 * SubDialogHelper.hideThenToast.
 */
package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import app.talnenix.ui.util.SubDialogHelper

/**
 * 启动回调处理类
 */
class LaunchCallback(
    private val activity: FragmentActivity,
    private val themeId: Int
) : SubDialogHelper.ButtonClick {
    
    override fun onClick() {
        SubDialogHelper.hideThenToast(activity, themeId)
    }
}
