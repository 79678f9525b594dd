/*
 * When popup configuration arrives, shows a retain-style popup for the chosen product over the
 * fragment's activity. The popup is skipped while the fragment's loaded flag is true. The negative
 * button clears that flag so the popup can appear again, and the other listener starts a purchase
 * of the same product.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.DialogInterface
import app.billing.model.PopupConfigData
import app.billing.model.ProductListData
import app.vip.util.activityIfAlive
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.widget.RetainPopupStyleDialog

class PayRetainCallback(
    private val fragment: MDSubDialogFragment,
    private val listData: ProductListData.ListData
) : CombinedListener<PopupConfigData> {

    override fun onSuccess(request: PopupConfigData) {
        super.onSuccess(request)
        // The flag stops a second popup from stacking on one already shown. It is set right after
        // show and is cleared only by the negative button.
        if (fragment.isLoadedOf()) return

        fragment.activityIfAlive()?.let { activity ->
            RetainPopupStyleDialog(
                activity,
                fragment.getWindowConfigOf().themePathInt,
                request.popupConfig,
                fragment.getWindowConfigOf().pointArgs,
                listData,
                null,
                DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        fragment.setLoadedOf(false)
                    }
                },
                DialogInterface.OnClickListener { _, _ ->
                    fragment.handlePurchaseClick(listData)
                }
            ).show()

            // The flag is set only when an activity was available. If no activity was available,
            // the next response can still try to show the popup.
            fragment.setLoadedOf(true)
        }
    }
}
