package lib.common.app.update

import android.content.Context
import app.api.ApiService
import kotlinx.coroutines.runBlocking

/**
 * The me tab's "check for updates": asks the content server for the latest version on the calling
 * (background) thread and returns once it has answered; true when a newer version is offered.
 */
object ProgressHelper {

    fun show(context: Context?): Boolean = runBlocking {
        runCatching { ApiService.getApi().getUpgradeInfo().data?.update == 1 }.getOrDefault(false)
    }
}
