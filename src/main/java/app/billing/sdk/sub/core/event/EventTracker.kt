package app.billing.sdk.sub.core.event

import com.renvozo.library.talnenix.TalneNix

/** Holds the host app's event callback and hands the SDK's events on to it. */
object EventTracker {

    private var callback: TalneNix.TalneNixEventCallback? = null

    fun setEventCallback(eventCallback: TalneNix.TalneNixEventCallback?) {
        callback = eventCallback
    }

    fun dispatch(eventName: String, params: HashMap<String, String>) {
        callback?.onEvent(eventName, params)
    }
}
