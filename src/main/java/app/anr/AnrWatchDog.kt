/*
 * Runs one background thread that wakes every 500 ms, posts a probe to the main looper through
 * MainHandlerChecker and reads how long the newest probe has waited. Waits of 2 s or more trigger
 * stack snapshots: one on every tick up to 5 s, then at doubling gaps. startMonitor must run
 * before getRecords, because it creates the checker that both of them rely on.
 */
package app.anr

import android.os.Handler
import android.os.Looper
import app.anr.record.StackRecord
import app.log.Logger2
import kotlin.math.abs

object AnrWatchDog: Thread("mt_cia_watchdog") {
    private var checker: MainHandlerChecker? = null
    private var stopped: Boolean = false
    private val threadName: String = "WatchDogThread"
    private var recordEnabled: Boolean = true
    private var stackDumpCounter: Int = 1
    private var enabled: Boolean = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setRecordEnabled(enabled: Boolean) {
        // Recording can only be switched on: false leaves the current value, and the log shows
        // both the requested and the resulting value.
        this.recordEnabled = enabled || this.recordEnabled

        Logger2.debug(
            threadName,
            "set record stack trace enable:" + enabled.toString() + ", final enable:" + this.recordEnabled.toString()
        )
    }

    /**
     * Creates the checker only once and starts the thread only when enabled and not alive. As a
     * single Thread object it can start only once, so a restart throws, is logged and yields
     * false.
     */
    fun startMonitor(): Boolean {
        val handler = Handler(
            Looper.getMainLooper()
        )
        if (this.checker == null) {
            this.checker = MainHandlerChecker(handler)
        }
        var started = false
        val enabled = this.enabled
        if (enabled && !AnrWatchDog.isAlive) {
            try {
                start()
                started = true
            } catch (e: Exception) {
                Logger2.error(threadName, e.toString())
            }
        }
        return started
    }

    fun getRecords(tag: String): List<StackRecord> {
        // Throws if startMonitor has not created the checker yet; the 200000 ms window matches the
        // upper bound used when recording.
        val checkedChecker = checker!!
        return checkedChecker.collectRecords(200000, tag)
    }

    override fun run() {
        var lastTime: Long
        lastTime = System.currentTimeMillis()
        while (!stopped) {
            try {
                val checker = this.checker
                if (checker == null) {
                    Logger2.error(threadName, "Main handler checker is null. Stop thread monitor.")
                    return
                }
                var record: Boolean
                checker.postCheck()
                if (this.recordEnabled) {
                    val currentChecker = this.checker!!
                    val timeSinceMsgSent = currentChecker.timeSinceMessageSent()
                    // An answered probe is reposted with a fresh postTime, so only a blocked main
                    // thread lets the wait reach 2000 ms.
                    record = if (timeSinceMsgSent >= 2000 && timeSinceMsgSent < 200000) {
                        if (timeSinceMsgSent <= 5000) {
                            Logger2.debug(
                                threadName,
                                "timeSinceMsgSent in [2s, 5s], record stack"
                            )
                            stackDumpCounter = 1
                            true
                        } else {
                            // If the last tick reset the counter to 1, records fall at counts 2,
                            // 4, 8, 16 and 32: at the first tick past 5 s, then 1, 3, 7 and 15 s
                            // after it.
                            stackDumpCounter++
                            // beyond 5s only record when the counter is a power of two
                            val mod = (stackDumpCounter and stackDumpCounter - 1) == 0
                            if (mod) {
                                Logger2.debug(
                                    threadName,
                                    "timeSinceMsgSent in (5s, 200s), should record stack:true"
                                )
                            }
                            mod
                        }
                    } else {
                        false
                    }
                } else {
                    record = false
                }
                if (record) {
                    val currentChecker = this.checker!!
                    currentChecker.recordThreadState()
                }
                // Aligns wake-ups to a 500 ms grid counted from the thread start: 1230 ms elapsed
                // gives 1230 % 500 = 230, so it sleeps 270 ms.
                Thread.sleep(500 - (System.currentTimeMillis() - lastTime) % 500)
            } catch (e: Exception) {
                Logger2.error(threadName, e.toString())
            }
        }
    }

    object RecordFormatter {
        fun formatRecords(records: List<StackRecord>?, anrTime: Long): String {
            if (records != null && records.isNotEmpty()) {
                val builder = StringBuilder(4096)
                builder.append("\n>>>>> 以下为anr过程中主线程堆栈记录，可根据堆栈出现次数推测在该堆栈阻塞的时间，出现次数越多对anr贡献越大，越可能是造成anr的原因 >>>>>\n")
                builder.append("\n>>>>> Thread Stack Traces Records Start >>>>>\n")

                for (i in records.indices) {
                    val record = records[i]
                    builder.append("Thread name:")
                    builder.append(record.getThreadName())
                    builder.append("\n")
                    val timeFromAnr = record.getTime() - anrTime
                    // A zero gap counts as before, and a record taken 300 ms before anrTime prints
                    // Got before anr:300ms.
                    builder.append("Got ").append(if (timeFromAnr <= 0L) "before " else "after ")
                        .append("anr:").append(abs(timeFromAnr)).append("ms\n")
                    builder.append(record.getStack())
                    builder.append("\n")
                    // The doubled length stops the loop at 50688 characters; the check follows the
                    // append, so the record that crosses the limit is kept.
                    if (builder.length shl 1 >= 101376) {
                        break
                    }
                }

                builder.append("\n<<<<< Thread Stack Traces Records End <<<<<\n")
                return builder.toString()
            } else {
                return ""
            }
        }
    }
}
