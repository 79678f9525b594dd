/*
 * Forwards account events from the event bus to the LoginEventDispatcher singleton on the main
 * thread. ActivityLabelPair and ActivityLabelArgs both report a login success with their label,
 * and IndexedName reports a cancel. The subscriber registers itself when it is constructed.
 */
package account.login

import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelPair
import app.account.login.IndexedName
import app.coroutine.scope.LoginEventDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object AccountEventRegistry {
    @JvmStatic
    fun register() {
        // The instance is not stored, so each call adds one more subscriber, and every event is
        // then forwarded once per call.
        EventSubscriber()
    }

    // Registers itself on the event bus and forwards account events to the dispatcher.
    class EventSubscriber {
        init {
            EventBus.getDefault().register(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ActivityLabelPair) {
            LoginEventDispatcher.getInstance().notifyLoginSuccess(event.label)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ActivityLabelArgs) {
            LoginEventDispatcher.getInstance().notifyLoginSuccess(event.label)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: IndexedName) {
            LoginEventDispatcher.getInstance().notifyLoginCanceled()
        }
    }
}
