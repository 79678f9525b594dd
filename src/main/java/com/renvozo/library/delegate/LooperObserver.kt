package com.renvozo.library.delegate

import android.os.Message

/**
 * The main looper's dispatch observer (the platform's hidden Looper.Observer, API 29+), which
 * LooperUtil.setObserver installs.
 */
interface LooperObserver {
    /** Called before a message is dispatched; the returned token comes back in the calls below. */
    fun messageDispatchStarting(): Any?

    fun messageDispatched(token: Any?, msg: Message?)

    fun dispatchingThrewException(token: Any?, msg: Message?, e: Exception)
}
