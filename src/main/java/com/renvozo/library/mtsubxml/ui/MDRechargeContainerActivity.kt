/*
 * Host activity that shows a MYRechargeFragment when it is created, using values stored in its
 * companion object. Callers must set callback, and optionally source, startTime and pointArgs,
 * before launching it. If callback is null, nothing is shown.
 */
package com.renvozo.library.mtsubxml.ui

import android.os.Bundle
import app.vip.dialog.RechargeCallbackWrapper
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import java.lang.ref.WeakReference

class MDRechargeContainerActivity : BaseCompatActivity() {
    companion object {
        var source: String = ""
        var startTime = 0L

        var callback: MYRechargeFragment.Callback? = null
        var pointArgs: TalneNixWindowConfig.PointArgs? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any throwable raised while showing the fragment is swallowed, leaving the activity open
        // with no fragment.
        try {
            callback?.let {
                // The callback is wrapped together with a weak reference to this activity.
                MYRechargeFragment().show(
                    this@MDRechargeContainerActivity,
                    source,
                    startTime,
                    RechargeCallbackWrapper(WeakReference(this), it), pointArgs
                )
            }
        } catch (e: Throwable) {
        }
    }
}
