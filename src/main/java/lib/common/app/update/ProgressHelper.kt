package lib.common.app.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.api.ApiService
import app.dialog.MarketDialog
import com.renvozo.dalvovia.utilities.DataStoreUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The me tab's "check for updates": asks the content server for the latest version on the calling
 * (background) thread; when a newer version is offered it shows the app's update dialog (as the
 * main screen's check does) and returns true.
 */
object ProgressHelper {

    fun show(context: Context?): Boolean = runBlocking {
        val info = runCatching { ApiService.getApi().getUpgradeInfo().data }.getOrNull()
        if (info?.update != 1 || context == null) return@runBlocking false
        Handler(Looper.getMainLooper()).post {
            MarketDialog(context, object : MarketDialog.MarketListener {
                override fun onRate() {
                    CoroutineScope(Dispatchers.Default).launch { DataStoreUtil.updateVersion(context, info.upgradeVersion) }
                }
            }).show()
        }
        true
    }
}
