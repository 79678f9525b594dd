/*
 * Adapts one AccountCallback to the event bus. register stores the removal listener and then
 * subscribes. Each handler runs on the main thread and forwards its event to the matching callback
 * method; a ValueHolder becomes onError with an Exception built from its value. The handler then
 * unsubscribes and notifies the listener, so a subscriber answers only its first event.
 */
package account.api

import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelPair
import app.account.login.ValueHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallbackSubscriber(private val callback: AccountCallback) {
    private var listener: UnregisterListener? = null

    fun register(receiver: UnregisterListener) {
        listener = receiver
        EventBus.getDefault().register(this)
    }

    /**
     * Does not call the listener; the registry uses this when it discards the whole list itself.
     */
    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    fun getCallback(): AccountCallback = callback

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLoginCallback(event: ActivityLabelPair) {
        getCallback().onLogin(event)
        unregister()
        listener?.onUnregistered(this)
        // Cleared so the listener is not held after the subscriber has left its list.
        listener = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLoginFailCallback(event: ValueHolder) {
        getCallback().onError(Exception(event.value))
        unregister()
        listener?.onUnregistered(this)
        listener = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRegisterCallback(event: ActivityLabelArgs) {
        getCallback().onRegister(event)
        unregister()
        listener?.onUnregistered(this)
        listener = null
    }

    interface UnregisterListener {
        fun onUnregistered(subscriber: CallbackSubscriber)
    }
}
