/*
 * Relays window callbacks to an optional delegate in the same way as WeakActivityCallback, and
 * also relays onPaySuccess. The parent activity is held only weakly, so a collected activity is
 * never finished or kept alive. In most overrides the interface default runs first, then the
 * delegate, so a null delegate leaves only the default behaviour. onClose alone finishes the
 * activity. onBack sends both the default and the delegate close events instead of back events,
 * and leaves the activity open.
 */
package app.vip.dialog

import android.app.Activity
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import java.lang.ref.WeakReference

/**
 * Forwards window callbacks, including onPaySuccess(), to [delegate] and finishes the parent activity on onClose().
 */
class WeakActivityCallbackWithData(
    private val parent: WeakReference<Activity>,
    private val delegate: TalneNixXml.VipWindowCallback?
) : TalneNixXml.VipWindowCallback {

    override fun onSkipUrl(skipUrl: String) {
        // The default comes first so its effect is in place before the delegate runs.
        super.onSkipUrl(skipUrl)
        delegate?.onSkipUrl(skipUrl)
    }

    override fun onPointAction(activity: Activity, pointArgs: TalneNixWindowConfig.PointArgs) {
        super.onPointAction(activity, pointArgs)
        delegate?.onPointAction(activity, pointArgs)
    }

    /**
     * onActivityCreated, onActivityDismiss, onActivityDestroyed, onUrlOpened and onResultCode skip the default, so with a null delegate they do nothing.
     */
    override fun onActivityCreated(activity: Activity) {
        delegate?.onActivityCreated(activity)
    }

    override fun onReload() {
        super.onReload()
        delegate?.onReload()
    }

    override fun onError(error: ApiError) {
        super.onError(error)
        delegate?.onError(error)
    }

    override fun onBack() {
        // Handled like onClose(), but the parent activity is kept open.
        super.onClose()
        // The delegate's onBack is never called by this wrapper; it gets onClose instead.
        delegate?.onClose()
    }

    override fun onActivityDismiss(activity: Activity) {
        delegate?.onActivityDismiss(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        delegate?.onActivityDestroyed(activity)
    }

    override fun onRetry() {
        super.onRetry()
        delegate?.onRetry()
    }

    override fun onPayFinished(data: ProductListData.ListData) {
        super.onPayFinished(data)
        delegate?.onPayFinished(data)
    }

    /**
     * Unlike WeakActivityCallback, onPaySuccess() is overridden here, so it reaches the delegate as well as
     * the default.
     */
    override fun onPaySuccess(data: ProductListData.ListData) {
        // The default runs before the delegate, matching the other forwarding overrides.
        super.onPaySuccess(data)
        delegate?.onPaySuccess(data)
    }

    override fun onRenewSuccess(data: ProductListData.ListData) {
        super.onRenewSuccess(data)
        delegate?.onRenewSuccess(data)
    }

    override fun onWindowShow() {
        super.onWindowShow()
        delegate?.onWindowShow()
    }

    override fun onCancel() {
        super.onCancel()
        delegate?.onCancel()
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        delegate?.onActivityStarted(activity)
    }

    override fun onFetchSuccess(data: ProductListData.ListData) {
        super.onFetchSuccess(data)
        delegate?.onFetchSuccess(data)
    }

    override fun onUrlOpened(activity: Activity, url: String) {
        delegate?.onUrlOpened(activity, url)
    }

    override fun onClose() {
        super.onClose()
        delegate?.onClose()

        // A null result means the activity was already collected, and then the close only reaches
        // the default and the delegate.
        val currentActivity = parent.get()
        if (currentActivity != null) {
            // The activity is finished only after the default and the delegate have handled the
            // close; an exception in either skips this.
            currentActivity.finish()
        }
    }

    override fun onLoginRequired() {
        super.onLoginRequired()
        delegate?.onLoginRequired()
    }

    override fun onStatusChanged(isVip: Boolean, data: ProductListData.ListData) {
        super.onStatusChanged(isVip, data)
        delegate?.onStatusChanged(isVip, data)
    }

    override fun onPayResult(payResult: PayResultData2, data: ProductListData.ListData) {
        super.onPayResult(payResult, data)
        delegate?.onPayResult(payResult, data)
    }

    override fun onStart() {
        super.onStart()
        delegate?.onStart()
    }

    override fun onResultCode(activity: Activity, resultCode: Int) {
        // Without a delegate the result code is dropped, since the default is not called.
        delegate?.onResultCode(activity, resultCode)
    }
}
