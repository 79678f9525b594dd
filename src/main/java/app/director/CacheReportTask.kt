/*
 * Subclass of BaseDirector that overrides disk-occupy reporter setup, sampling and monitor
 * registration with empty bodies, so none of them run here.
 */
package app.director

import android.app.Application

import androidx.annotation.RestrictTo

import launch.AppLaunch

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CacheReportTask(
    application: Application,
    builder: AppLaunch.Builder
) : BaseDirector(application, builder) {

    override fun initDiskOccupyReporter() {
    }

    override fun initSampling() {
    }

    override fun addMonitorIfEnabled() {
    }
}
