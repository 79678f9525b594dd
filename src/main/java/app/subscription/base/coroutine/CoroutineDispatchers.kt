package app.subscription.base.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK's coroutine scopes: background work and posts to the main thread. */
object CoroutineDispatchers {

    private val background = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmStatic
    fun backgroundScope(): CoroutineScope = background

    @JvmStatic
    fun getScope(): CoroutineScope = background

    @JvmStatic
    fun mainScope(): CoroutineScope = main

    /** The pay flow's scope: its waits end on the main thread, where its views and callbacks live. */
    @JvmStatic
    fun scope(): CoroutineScope = main

    /** The dispatcher the subscription screens run their coroutines on (the main thread). */
    @JvmStatic
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Main
}
