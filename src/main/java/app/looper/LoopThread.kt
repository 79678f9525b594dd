/*
 * A single background-priority HandlerThread that is started when first accessed, with a Handler
 * bound to its looper for posting work.
 */
package app.looper

import android.os.Handler
import android.os.HandlerThread
import android.os.Process

object LoopThread : HandlerThread("LoopThread", Process.THREAD_PRIORITY_BACKGROUND) {

    val handler: Handler

    init {
        // The thread is started before looper is read, so the Handler is built on a running
        // looper.
        start()
        handler = Handler(looper)
    }
}
