/*
 * Lifecycle hooks with defaults: enabled and active report true, and start and finish do nothing.
 */
package app.subscription.listener

interface LifecycleListener {

    fun isEnabled(): Boolean {
        return true
    }

    fun isActive(): Boolean {
        return true
    }

    fun onStart() {
    }

    fun onFinish() {
    }
}
