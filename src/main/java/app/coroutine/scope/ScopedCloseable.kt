/*
 * Gives a coroutine scope that runs its work on the main thread and cancels all of it when closed.
 */
package app.coroutine.scope

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class ScopedCloseable : CoroutineScope, Closeable {
    /**
     * SupervisorJob stops one failing child from cancelling its siblings. Main.immediate skips
     * re-dispatch when already on the main thread. Once close cancels this job, any coroutine
     * launched later starts out cancelled.
     */
    private val context: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.cancel()
    }
}
