package log.core

import app.billing.sdk.sub.core.event.EventTracker

/**
 * Reports the subscription SDK's points (request failures, missing config, …) to the host app's
 * event callback (TalneNix.setTalneNixEventCallback); without a callback they are only logged.
 */
object PointReporter {

    @JvmStatic
    fun report(params: Map<String, String>, type: String) {
        Logger2.debug("PointReporter", "report $type $params")
        EventTracker.dispatch("talnenix_sdk_report_$type", HashMap(params))
    }
}
