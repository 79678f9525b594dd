/*
 * Drives CollectGate from two signals: a per-session timer that starts collection if it is not
 * cancelled within six seconds, and a download whose size exceeds the file size by at least 200
 * KB. The shared state field records which trigger last fired (1 for size, 3 for timeout, 0 after
 * a reset), so a repeat of the same trigger does not restart collection. ensureHandler must run
 * first; until then, scheduling, cancelling and size triggers do nothing. release quits the thread
 * and disables LogBuffer.
 */
package app.cache.monitor

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import video.cache.core.VideoCacheLog

/**
 * 在独立的HandlerThread上监控请求超时与下载量，按需触发数据收集
 */
object CacheMonitor {

    private const val TIME_OUT = 6000L

    private const val DOWNLOAD_SIZE = 200 * 1024

    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null

    /**
     * Pending timeout runnables keyed by session hashCode, so two sessions with equal hash codes
     * share one slot and replace each other's timer.
     */
    private val runnables = HashMap<Int, Runnable>()

    private var state = 0

    fun isHandlerReady() = handler != null

    fun onSocketTimeout() {
        if (VideoCacheLog.isLoggable()) VideoCacheLog.logDebug("onSocketTimeOut")
        // Only a collection started by a timeout (state 3) is stopped here; one started by
        // download size keeps running.
        if (state == 3) {
            CollectGate.stopCollect()
        }
    }

    fun checkDownloadSize(sum: Int, fileSize: Long) {
        // The Int sum is widened to Long; for example, sum 1,300,000 and fileSize 1,000,000 differ
        // by 300,000, which is at least 204,800, so the check goes on.
        if (sum - fileSize < DOWNLOAD_SIZE) { // 过滤200kb以内的差值
            return
        }
        if (!CollectGate.shouldCollect()) {// 不需要数据收集时重置状态
            state = 0
        }
        // state 1 keeps a second oversize report from restarting collection and resetting its
        // count until the state is cleared.
        if (isHandlerReady() && state != 1) {
            state = 1
            CollectGate.startCollect("download size = $sum , fileSize = $fileSize")
        }
    }

    fun scheduleTimeout(session: Any, event: String) {
        handler?.also { currentHandler ->
            synchronized(runnables) {
                val hashCode = session.hashCode()

                // Rescheduling for the same session cancels its earlier timer, so only the latest
                // event's six-second deadline counts.
                runnables[hashCode]?.let { r ->
                    currentHandler.removeCallbacks(r)
                }

                val tRunnable = object : Runnable {
                    override fun run() {
                        if (!CollectGate.shouldCollect()) {// 是否需要检查，收集的个数
                            state = 0
                        }
                        if (isHandlerReady()) {
                            if (state != 3) {// 开始超时
                                state = 3
                                CollectGate.startCollect("$event start time out $hashCode")
                            }
                        }
                    }
                }

                runnables[hashCode] = tRunnable
                // The runnable runs on the monitor thread after TIME_OUT unless cancelTimeout
                // removes it first.
                currentHandler.postDelayed(tRunnable, TIME_OUT)
            }
        }
    }


    fun cancelTimeout(session: Any) {
        handler?.also { currentHandler ->
            synchronized(runnables) {
                val hashCode = session.hashCode()
                runnables.remove(hashCode)?.also { r ->
                    currentHandler.removeCallbacks(r)
                }
            }
        }
    }

    @Synchronized
    fun release() {
        // 不管收不开启，直接停止掉
        if (handler != null) {
            // quitSafely exists only from API 18, so on older devices the thread is not quit and
            // only its references are cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread?.also {
                    it.quitSafely()
                }
            }
            handler = null
            handlerThread = null
        }
        // LogBuffer is disabled even when no handler was ever created.
        LogBuffer.enabled = false
    }

    fun ensureHandler() {
        synchronized(this) {
            if (handler == null) {
                handlerThread = HandlerThread("VideoCacheMonitor").also {
                    it.start()
                }
                // getLooper waits until the started thread has a looper, so the handler posts to
                // the monitor thread.
                handler = Handler(handlerThread!!.looper)
            }
        }
    }
}
