package app.talnenix.ui.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity

/**
 * Follow-up of the "pay app not installed" dialog: opens the app store page of the app the
 * payment needs (type 2 WeChat, codes 40/41; type 1 Alipay, code 50).
 */
object DialogHelper {

    @JvmStatic
    fun show(activity: FragmentActivity, type: Int) {
        val pkg = if (type == 2) "com.tencent.mm" else "com.eg.android.AlipayGphone"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
