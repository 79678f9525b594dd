/*
 * Shows the VIP subscription dialog inside its own activity, taking its window config from a
 * static set. start stores a config only when no set exists and then starts the activity. onCreate
 * wraps the config's window callback with a weak reference to this activity and shows the dialog,
 * and onDestroy clears the set.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.vip.dialog.WeakActivityCallbackWithData
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import java.lang.ref.WeakReference
import java.util.LinkedHashSet

class VipSubContainerActivity : BaseCompatActivity() {

    companion object {

        private var configSet: LinkedHashSet<TalneNixWindowConfigForServe>? = null

        fun getConfigSet(): LinkedHashSet<TalneNixWindowConfigForServe>? {
            return configSet
        }

        fun setConfigSet(configSet: LinkedHashSet<TalneNixWindowConfigForServe>?) {
            this.configSet = configSet
        }

        fun start(activity: FragmentActivity, config: TalneNixWindowConfigForServe) {
            // While a set is still pending, a later config is dropped but the activity still
            // starts, so the earlier config is the one used.
            if (getConfigSet() == null) {
                setConfigSet(LinkedHashSet())
                getConfigSet()?.add(config)
            }
            val intent = Intent(activity, VipSubContainerActivity::class.java)
            activity.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val currentConfigSet = getConfigSet()
            if (currentConfigSet == null) {
                finish()
                return
            }
            // An empty set makes first() throw, and the catch below absorbs that along with any
            // other failure.
            val currentConfig = currentConfigSet.first()
            val weakReference = WeakReference<Activity>(this)
            currentConfig.vipWindowCallback = WeakActivityCallbackWithData(
                weakReference, currentConfig.vipWindowCallback
            )
            VipSubDialogFragment(this, getConfigSet()!!.first()).showDialog()
        } catch (ignored: Throwable) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the set is cleared here, an instance recreated after this one finds null and
        // finishes.
        setConfigSet(null)
    }

}
