package lib.core.analytics.sdk.content.context

import android.content.Context

/** What an id provider may read of the tracking SDK: its application context. */
interface TrackingContext {
    val context: Context?
}
