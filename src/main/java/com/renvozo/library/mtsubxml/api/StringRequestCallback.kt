/*
 * Bridges a string-returning request to the VIP subscription UI. onStart shows a loading dialog,
 * onSuccess hands the returned string to VipSubApiHelper.handleGidRightTransfer with the activity
 * and result listener, and onError reports to the listener before showing an error dialog. The
 * loading dialog uses serveConfig's theme, while the error dialogs use themeConfig's.
 */
package com.renvozo.library.mtsubxml.api

import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.VipSubDialogManager
import app.subscription.listener.CombinedListener
import app.vip.util.isCancelledError
import app.vip.util.isRefundError
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe

internal class StringRequestCallback(
    private val activity: FragmentActivity,
    private val serveConfig: TalneNixWindowConfigForServe,
    private val listener: VipSubApiHelper.VipSubResultListener,
    private val themeConfig: TalneNixWindowConfigForServe,
) : CombinedListener<String> {
    override fun onStart() {
        LoadingDialogHelper.showLoading(
            activity,
            serveConfig.themePathInt
        )
    }

    override fun onSuccess(requestBody: String) {
        VipSubApiHelper.handleGidRightTransfer(
            serveConfig, requestBody,
            activity, listener
        )
    }

    override fun onError(error: ApiError) {
        // The listener hears of the error before the loading dialog from onStart is hidden and
        // before any error dialog appears.
        listener.onError(error)
        LoadingDialogHelper.hideLoading()
        // The checks run in order, so an error flagged both cancelled and refund gets the
        // common-failed message. An error that is neither gets the network-error message.
        if (error.isCancelledError) {
            VipSubDialogManager.showLoadingWithRef(
                themeConfig.themePathInt,
                R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed,
                activity
            )
        } else if (error.isRefundError) {
            VipSubDialogManager.showLoadingWithRef(
                themeConfig.themePathInt,
                R.string.talnenix_vip__dialog_vip_sub_google_play_unlogin,
                activity
            )
        } else {
            VipSubDialogManager.showLoadingWithRef(
                themeConfig.themePathInt,
                R.string.talnenix_vip__vip_sub_network_error,
                activity
            )
        }
    }
}
