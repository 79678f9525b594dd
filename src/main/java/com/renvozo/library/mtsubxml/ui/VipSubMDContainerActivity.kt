/*
 * Hosts a VipSubDialogFragment on an otherwise empty activity. onCreate takes the last config and
 * the last theme id from the companion's pending sets, wraps the config's window callback so that
 * it holds this activity only weakly, and shows the dialog. With no pending config it finishes at
 * once. onDestroy clears pendingConfigs but leaves pendingThemeIds.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.os.Bundle
import app.vip.dialog.WeakActivityCallback
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import java.lang.ref.WeakReference

class VipSubMDContainerActivity : BaseCompatActivity() {

    companion object {
        var pendingConfigs: LinkedHashSet<TalneNixWindowConfigForServe>? = null
        var pendingThemeIds: LinkedHashSet<Int>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val config = pendingConfigs?.last() ?: run { finish();return }
            val weakContext = WeakReference<Activity>(this)
            config.vipWindowCallback = WeakActivityCallback(weakContext, config.vipWindowCallback)
            val themeId = pendingThemeIds!!.last()
            VipSubDialogFragment(this, config, themeId = themeId).showDialog()
        } catch (ignore: Throwable) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingConfigs = null
    }

}
