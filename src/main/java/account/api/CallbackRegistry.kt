/*
 * Keeps, per activity, a list of subscribers that connect AccountCallback instances to the event
 * bus. registerCallback wraps a callback in a CallbackSubscriber, gives it a CallbackRemover bound
 * to the activity, and adds it to that activity's list. After its first event, each subscriber
 * removes itself through that remover. unregisterCallbacks takes all of an activity's subscribers
 * off the bus and drops its entry. Both calls act only after setEnabledState(true).
 */
package account.api

import android.app.Activity
import com.renvozo.library.account.util.MeltaZaLog
import java.util.concurrent.ConcurrentHashMap

class CallbackRegistry {
    companion object {
        private var enabled = false

        // Subscribers per activity; each one drops itself from its list after its first event.
        @JvmField
        var callbacks: ConcurrentHashMap<Activity, ArrayList<CallbackSubscriber>>? = null

        fun isEnabled(): Boolean {
            return enabled
        }

        @JvmStatic
        fun setEnabledState(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * A null callback is ignored without a warning, and a callback already in the activity's
         * list, by equality, is refused with a warning.
         */
        @JvmStatic
        @Synchronized
        fun registerCallback(activity: Activity, callback: AccountCallback?) {
            if (isEnabled()) {
                if (callback != null) {
                    val subscribers = CallbackRegistry.callbacks?.get(activity)
                    if (subscribers != null) {
                        for (subscriber in subscribers) {
                            if (subscriber.getCallback() == callback) {
                                MeltaZaLog.warn("registerEvent fail ! callback already registered!")
                                return
                            }
                        }
                    }
                    val subscriber = CallbackSubscriber(callback)
                    subscriber.register(CallbackRemover(activity))
                    if (CallbackRegistry.callbacks == null) {
                        CallbackRegistry.callbacks = ConcurrentHashMap()
                    }
                    // Reusing the existing list keeps the map entry as the same list that
                    // CallbackRemover later removes from.
                    val list = subscribers ?: ArrayList()
                    list.add(subscriber)
                    CallbackRegistry.callbacks!![activity] = list
                }
            } else {
                MeltaZaLog.warn("registerEvent fail ! application lifecycle is not ready")
            }
        }

        @JvmStatic
        @Synchronized
        fun unregisterCallbacks(activity: Activity) {
            val map = CallbackRegistry.callbacks
            if (isEnabled() && map != null) {
                if (map.isNotEmpty()) {
                    val subscribers = map[activity]
                    // unregister only leaves the bus and does not notify the remover, so the
                    // entries are cleared by removing the whole activity key next.
                    subscribers?.forEach { it.unregister() }
                    CallbackRegistry.callbacks!!.remove(activity)
                }
            }
        }
    }

    /**
     * Looks up the activity's current list when the removal happens and does nothing if the map or
     * entry is gone.
     */
    private class CallbackRemover(private val activity: Activity) :
        CallbackSubscriber.UnregisterListener {
        override fun onUnregistered(subscriber: CallbackSubscriber) {
            CallbackRegistry.callbacks?.get(activity)?.remove(subscriber)
        }
    }
}
