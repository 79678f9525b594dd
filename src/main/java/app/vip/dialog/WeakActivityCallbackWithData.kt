package app.vip.dialog

import android.app.Activity
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import java.lang.ref.WeakReference

/**
 * Forwards window callbacks, including h(), to [delegate] and finishes the parent activity on r().
 */
class WeakActivityCallbackWithData(
    private val parent: WeakReference<Activity>,
    private val delegate: TalneNixXml.d?
) : TalneNixXml.d {

    /**
     * Overrides call the interface default before the delegate, so default behavior still runs
     * when delegate is null.
     */
    override fun A(skipUrl: String) {
        super.A(skipUrl)
        delegate?.A(skipUrl)
    }

    override fun C(activity: Activity, pointArgs: TalneNixWindowConfig.PointArgs) {
        super.C(activity, pointArgs)
        delegate?.C(activity, pointArgs)
    }

    /**
     * D, d, e, q and y skip the default, so with a null delegate they do nothing.
     */
    override fun D(activity: Activity) {
        delegate?.D(activity)
    }

    override fun a() {
        super.a()
        delegate?.a()
    }

    override fun b(error: ApiError) {
        super.b(error)
        delegate?.b(error)
    }

    override fun c() {
        // Handled like r(), but the parent activity is kept open.
        super.r()
        delegate?.r()
    }

    override fun d(activity: Activity) {
        delegate?.d(activity)
    }

    override fun e(activity: Activity) {
        delegate?.e(activity)
    }

    override fun f() {
        super.f()
        delegate?.f()
    }

    override fun g(data: ProductListData.ListData) {
        super.g(data)
        delegate?.g(data)
    }

    /**
     * Unlike WeakActivityCallback, h() is overridden here, so it reaches the delegate as well as
     * the default.
     */
    override fun h(data: ProductListData.ListData) {
        super.h(data)
        delegate?.h(data)
    }

    override fun k(data: ProductListData.ListData) {
        super.k(data)
        delegate?.k(data)
    }

    override fun l() {
        super.l()
        delegate?.l()
    }

    override fun n() {
        super.n()
        delegate?.n()
    }

    override fun o(activity: Activity) {
        super.o(activity)
        delegate?.o(activity)
    }

    override fun p(data: ProductListData.ListData) {
        super.p(data)
        delegate?.p(data)
    }

    override fun q(activity: Activity, url: String) {
        delegate?.q(activity, url)
    }

    override fun r() {
        super.r()
        delegate?.r()

        // Finishing comes last so the default and delegate run while the activity is still open.
        // If the reference was cleared, nothing is finished.
        val currentActivity = parent.get()
        if (currentActivity != null) {
            currentActivity.finish()
        }
    }

    override fun t() {
        super.t()
        delegate?.t()
    }

    override fun u(isVip: Boolean, data: ProductListData.ListData) {
        super.u(isVip, data)
        delegate?.u(isVip, data)
    }

    override fun v(payResult: PayResultData2, data: ProductListData.ListData) {
        super.v(payResult, data)
        delegate?.v(payResult, data)
    }

    override fun x() {
        super.x()
        delegate?.x()
    }

    override fun y(activity: Activity, resultCode: Int) {
        delegate?.y(activity, resultCode)
    }
}
