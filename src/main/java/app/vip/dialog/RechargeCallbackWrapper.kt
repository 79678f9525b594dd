/*
 * Wraps a recharge-fragment callback and passes each call to the optional delegate. Only a() also
 * finishes the parent activity, and only if the weak reference still holds it.
 */
package app.vip.dialog

import android.app.Activity
import app.billing.model.ApiError
import com.renvozo.library.mtsubxml.ui.MYRechargeFragment
import java.lang.ref.WeakReference

class RechargeCallbackWrapper(
    private val parent: WeakReference<Activity>,
    private val delegate: MYRechargeFragment.a?
) : MYRechargeFragment.a {
    override fun a() {
        delegate?.a()
        // The delegate has already run by now. A collected activity makes get() return null, and
        // then nothing is finished.
        val act = parent.get()
        if (act != null) {
            act.finish()
        }
    }

    override fun b() {
        delegate?.b()
    }

    override fun d() {
        delegate?.d()
    }

    override fun c(errorData: ApiError) {
        delegate?.c(errorData)
    }
}
