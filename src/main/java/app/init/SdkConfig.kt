/*
 * Holds the settings for an ApmInstance and builds that instance lazily on the first getClient
 * call.
 */
package app.init

import android.app.Application
import androidx.annotation.WorkerThread
import apm.upload.ApmInstance

class SdkConfig
    constructor(  val application: Application,
                  var enabled: Boolean,
                  var appId: String?,
                  var channel: String?,
                  var buildTag: String?, ) {

        private var cachedClient: ApmInstance ?= null

        @WorkerThread
        fun getClient(): ApmInstance {
            // Settings are copied into the client's context only when it is built, so changing
            // them afterwards does not reach the cached client.
            return cachedClient?: ApmInstance.ApmInstanceBuilder(application).build().also {
                val apmContext = it.apmContext
                apmContext?.enabled = enabled
                apmContext?.appId = appId
                apmContext?.channel = channel
                apmContext?.buildTag = buildTag
                cachedClient = it
            }
        }
}
