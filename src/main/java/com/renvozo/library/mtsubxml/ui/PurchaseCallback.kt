/*
 * Handles the consume result for the subscription dialog. Loading is hidden in every case. A true
 * result shows a success toast unless silent is set, calls the window callback's onFinish and
 * animates the dialog out. A failure shows the error message instead.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ConsumeData
import app.billing.model.ApiError
import app.talnenix.ui.util.LoadingDialogHelper
import app.vip.dialog.DialogAnimationHelper
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.widget.TalneNixToast

class PurchaseCallback(
    private val silent: Boolean,
    private val fragment: MDSubDialogFragment
) : TalneNix.ResultCallback<ConsumeData> {

    override fun onSuccess(requestBody: ConsumeData) {
        LoadingDialogHelper.hideLoading()
        // A false result only hides loading: there is no toast and no callback, and the dialog
        // stays open.
        if (requestBody.getResult()) {
            if (!silent) TalneNixToast.show("购买成功")
            fragment.getWindowConfigOf().vipWindowCallback?.onFinish()

            val rootView = fragment.getBindingOf().backgroundView
            val container = fragment.getBindingOf().contentLayout
            DialogAnimationHelper.animateDismiss(rootView, container, fragment)
        }
    }

    override fun onFailure(error: ApiError) {
        LoadingDialogHelper.hideLoading()
        fragment.showToastMessage(error.message)
    }
}
