package lib.core.analytics.sdk.content.info

import lib.core.analytics.sdk.content.context.TrackingContext

/** Hands the tracking SDK a device id from another source. */
interface IdInfoProvider {
    fun provideIdInfo(info: TrackingContext?, uniqueAnd: Boolean): IdInfo
}
