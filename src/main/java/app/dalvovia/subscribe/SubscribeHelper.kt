package app.dalvovia.subscribe

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.billing.model.VipInfoData
import app.billing.model.VipInfoReqData
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.talnenix.TalneNix
import com.sdk.app.subscribe.SubscribeConfig

/**
 * The app side of the subscription SDK: the VIP state of an account and the subscription window,
 * for the me tab, the member centre and the H5 subscribe commands.
 */
object SubscribeHelper {

    interface VipInfoCallback {
        fun onSuccess(vipInfoData: VipInfoData)

        fun onError(errorData: ApiError)
    }

    interface PayCallback {
        fun onPaySuccess(data: PayResultData2)

        fun onCancel()
    }

    /** Asks the subscription server for the VIP state of [uid] (account type [accountType]). */
    fun queryVipInfo(accountType: Int, uid: String, callback: VipInfoCallback) {
        val request = VipInfoReqData(
            app_id = SubscribeConfig.getAppKey().toLong(),
            account_type = accountType,
            account_id = uid
        )
        TalneNix.getVipInfo(request, object : TalneNix.ResultCallback<VipInfoData> {
            override fun onFailure(error: ApiError) = callback.onError(error)

            override fun onSuccess(data: VipInfoData) = callback.onSuccess(data)
        })
    }

    /** Opens the VIP window of [configKey] for app [appKey]; [from] names the entrance. */
    fun showSubscribeWindow(
        activity: FragmentActivity,
        configKey: String,
        appKey: String,
        from: String,
        clothes: String?,
        extraParams: HashMap<String, Any>,
        callback: PayCallback
    ) {
        TalneNixXml.showVipSubDialogForKey(
            activity, configKey, appKey.toLong(), pointArgs(from, clothes, extraParams), WindowCallback(callback)
        )
    }

    /** Opens the VIP window of [configKey] for an H5 page; [bizCode] names the page's product entrance. */
    fun showTalneNixWindow(
        activity: FragmentActivity,
        configKey: String,
        bizCode: String,
        from: String,
        clothes: String?,
        extraParams: HashMap<String, Any>,
        callback: PayCallback
    ) {
        val args = pointArgs(from, clothes, extraParams)
        args.materialId = bizCode
        TalneNixXml.showVipSubDialogForKey(
            activity, configKey, SubscribeConfig.getAppKey().toLong(), args, WindowCallback(callback)
        )
    }

    private fun pointArgs(from: String, clothes: String?, extraParams: Map<String, Any>) =
        TalneNixWindowConfig.PointArgs().apply {
            customParams["from"] = from
            if (!clothes.isNullOrEmpty()) customParams["clothes"] = clothes
            for ((key, value) in extraParams) transferData[key] = value.toString()
        }

    /** Hands the window's payment result on once; a window closed without one is a cancel. */
    private class WindowCallback(private val callback: PayCallback) : TalneNixXml.VipWindowCallback {
        private var reported = false

        override fun onPayResult(payResult: PayResultData2, data: ProductListData.ListData) {
            reported = true
            callback.onPaySuccess(payResult)
        }

        override fun onActivityCreated(activity: Activity) {}

        override fun onActivityDismiss(activity: Activity) = onClose()

        /** The VIP dialog closed by the user. */
        override fun onClose() {
            if (!reported) callback.onCancel()
            reported = true
        }

        override fun onResultCode(activity: Activity, resultCode: Int) {}
    }
}
