/*
 * Builds an ApmInstance from the Application on the first call, calls setEnabled(false) on its
 * apmContext, caches it, and returns that cached instance on later calls.
 */
package app.apm

import android.app.Application
import androidx.annotation.WorkerThread
import apm.upload.ApmInstance

class ApmHolder(private val application: Application) {

    private var apm: ApmInstance? = null

    @WorkerThread
    fun getApm(): ApmInstance {
        return apm ?: ApmInstance.ApmInstanceBuilder(application).build()
            .also { instance ->
                instance.apmContext.setEnabled(false)
                this.apm = instance
            }
    }
}
