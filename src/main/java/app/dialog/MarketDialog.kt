/*
 * A rate/upgrade prompt that cannot be cancelled. The positive button dismisses the dialog,
 * reports a skip event and calls onRate. The other button opens this app's store page, then
 * dismisses, reports an update event and calls onRate. Both reports are keyed on
 * DALVOVIAApplication.uuid, so either path notifies the listener once.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.system.DataReport
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R

class MarketDialog(
    context: Context,
    private val listener: MarketListener
) : Dialog(context, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_market_rate)

        // Back and outside taps are disabled, so only the two buttons can close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // 确认按钮
        val positive = findViewById<TextView>(R.id.positive_text)!!
        positive.setOnClickListener { onPositiveClick(it) }
        // 更新按钮
        val rateMarket = findViewById<TextView>(R.id.negative_text)!!
        rateMarket.setOnClickListener { openAppMarket(it) }
    }

    private fun onPositiveClick(view: View) {
        dismiss()
        DataReport.reportUpgradeSkipClick(DALVOVIAApplication.uuid)
        listener.onRate()
    }

    private fun openAppMarket(view: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse("market://details?id=" + context.applicationContext.packageName)
            intent.data = uri
            val brand = Build.BRAND
            if (brand.equals("xiaomi", true)) {
                intent.setPackage("com.xiaomi.market")
            } else if (brand.equals("huawei", true)) {
                intent.setPackage("com.huawei.appmarket")
            } else if (brand.equals("vivo", true)) {
                intent.setPackage("com.bbk.appstore")
            } else if (brand.equals("meitu", true)) {
                intent.setPackage("com.android.meitu.appstore")
            } else if (brand.equals("oppo", true)) {
                // On oppo devices, API 28 and above target the heytap store and older versions
                // target the oppo store.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.setPackage("com.heytap.market")
                } else {
                    intent.setPackage("com.oppo.market")
                }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any exception from the first attempt, such as no activity handling the pinned store,
            // falls back to an https store web page opened in a new task.
            val intent = Intent("android.intent.action.VIEW")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = Uri.parse(
                "https://appgallery.cloud.huawei.com/appDetail?pkgName="
                        + context.applicationContext.packageName
            )
            intent.data = uri
            context.startActivity(intent)
        }
        // Runs after either branch, so the dismiss, the update report and onRate happen whether
        // the store or the web page was opened.
        dismiss()
        DataReport.reportUpgradeUpdateClick(DALVOVIAApplication.uuid)
        listener.onRate()
    }

    interface MarketListener {
        fun onRate()
    }
}
