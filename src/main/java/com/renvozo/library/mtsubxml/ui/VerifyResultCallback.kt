/*
 * Reacts to a successful VIP-by-entrance query by showing the sub-user dialog with a message
 * chosen by account type. Only types 1 and 2 show anything.
 */
package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import app.billing.model.VipInfoByEntranceData
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.SubDialogHelper
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.R

class VerifyResultCallback(
    private val type: Int,
    private val activity: FragmentActivity
) : CombinedListener<VipInfoByEntranceData> {

    override fun onSuccess(request: VipInfoByEntranceData) {
        //状态 1.子账号 2.风险账号
        if (request.vipInfo.accountType == 1) {
            SubDialogHelper.showSubUserDialog(
                type, activity,
                ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_user_msg)
            )
        } else if (request.vipInfo.accountType == 2) {
            // Unlike type 1, this message is a fixed string rather than a string resource.
            SubDialogHelper.showSubUserDialog(
                type, activity, "监测到该账号存在风险，相关权益暂不可用"
            )
        }
    }
}
