/*
 * Watches main-looper dispatches and turns them into a bounded list of LooperMessage records.
 * Quick messages build up in one MonitorState batch until a message or the batch runs slow, the
 * thread goes idle, or a snapshot is taken; each case emits records. Meanwhile MonitorHandler
 * samples the main stack on its own thread when a message outlasts the slow threshold, and
 * addRecord attaches those samples to the next record that saves stacks. getRecords unregisters
 * the observer and returns the history followed by the messages still queued.
 */
package app.crash.impl

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.os.SystemClock
import app.anr.StackDumper
import app.log.Logger2
import app.reflect.Reflection
import com.renvozo.library.appcia.crash.bean.LooperMessage
import com.renvozo.library.delegate.LooperObserver
import com.renvozo.library.delegate.LooperUtil
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

internal object LooperMonitor : LooperObserver {
    private var msgId = 0
    /**
     * Set only by start, after a successful unseal.
     */
    private var enabled = false
    private val mHandlerThread: HandlerThread
    private var monitorHandler: MonitorHandler
    /**
     * Finished records, oldest first; addRecord caps them at maxRecordCount and recycles the ones
     * it evicts.
     */
    private val recordedMessages = LinkedList<LooperMessage>()
    private val pendingMessages = LinkedList<LooperMessage>()

    private var state = MonitorState()

    // runtime config: start

    private var maxRecordCount: Int = 100
    private var slowThresholdMs: Int = 300
    private var idleThresholdMs: Int = 30
    private var stuckThresholdMs: Int = 40
    private var minWallTimeMs: Int = 0

    // runtime config: end

    init {
        mHandlerThread = HandlerThread("mtcia_looper_monitor")
        mHandlerThread.start()
        monitorHandler = MonitorHandler(mHandlerThread.looper)
    }

    /**
     * When saveStack is set, every buffered stack sample moves into this record; batch summaries
     * pass false so the samples go to the slow record stored right after them.
     */
    private fun addRecord(message: LooperMessage, saveStack: Boolean = true) {
        if (recordedMessages.size == maxRecordCount) {
            recordedMessages.poll()!!.recycleUnchecked()
        }
        message.id = nextMessageId()
        if (saveStack) {
            // The handler thread adds samples under this lock, so the copy and the clear act as
            // one step.
            synchronized(monitorHandler.records) {
                message.stack = joinStack(monitorHandler.copyRecords())
                monitorHandler.clearRecords()
            }
        }
        recordedMessages.add(message)
    }

    /**
     * Once the list is full, new entries are dropped, which keeps the head of the queue.
     */
    private fun addPendingRecord(message: LooperMessage) {
        if (pendingMessages.size == maxRecordCount) {
            return
        }
        message.id = nextMessageId()
        pendingMessages.add(message)
    }

    /**
     * blockTime is the due time minus dispatchStart, so a message due at 5000 and read at 5120
     * gives -120 for being overdue.
     */
    private fun createMessageRecord(
        msg: Message,
        dispatchStart: Long,
        targetMsgId: Int = -1
    ): LooperMessage {
        return LooperMessage.obtain().apply {
            type = LooperMessage.Type.TYPE_DATA
            blockTime = (msg.`when` - dispatchStart).toInt()
            obj = "${msg.obj ?: ""}"
            what = targetMsgId
            target = "${msg.target ?: ""}"
        }
    }

    /**
     * Example with a 300 ms threshold: the batch starts at 1000, earlier messages end at 1010 and
     * 1020, and this one ends at 1400; count becomes 3 and split is 380, so a 20 ms two-message
     * summary is stored, then the 380 ms message with stacks. Otherwise the whole batch is stored
     * if it is over the threshold, or it stays open with lastTime at now.
     */
    private fun recordBlock(now: Long) {
        state.count++
        val costTime = now - state.startTime
        val split = now - state.lastTime
        // count > 1 is required because lastTime stays 0 until a message finishes.
        if (state.count > 1 && split >= slowThresholdMs) {
            val first = LooperMessage.obtain().apply {
                count = state.count - 1
                wallTime = (state.lastTime - state.startTime).toInt()
            }
            val second = LooperMessage.obtain().apply {
                wallTime = split.toInt()
                cpuTime = (SystemClock.currentThreadTimeMillis() - state.cpuTime).toInt()
                count = 1
            }
            addRecord(first, false)
            addRecord(second)
            state.reset()
        } else if (costTime >= slowThresholdMs) {
            val result = LooperMessage.obtain().apply {
                wallTime = costTime.toInt()
                cpuTime = (SystemClock.currentThreadTimeMillis() - state.cpuTime).toInt()
                count = state.count
            }
            addRecord(result)
            state.reset()
        } else {
            state.lastTime = now
        }
    }

    /**
     * Runs at dispatch start. It acts only if a message has finished in this batch and the gap
     * since then exceeds idleThresholdMs. In that case it stores the batch when the batch reaches
     * minWallTimeMs, then an idle record, then resets state.
     */
    private fun recordIdle(now: Long) {
        if (state.lastTime <= 0) {
            return
        }
        val idleTime = now - state.lastTime
        if (idleTime <= idleThresholdMs) {
            return
        }
        val busyTime = (state.lastTime - state.startTime).toInt()
        if (busyTime >= minWallTimeMs) {
            val result = LooperMessage.obtain().apply {
                count = state.count
                wallTime = busyTime
                cpuTime = (SystemClock.currentThreadTimeMillis() - state.cpuTime).toInt()
            }
            addRecord(result)
        }
        // The previous record is idle only when the batch in between was too short to store, so
        // adjacent idle spans merge.
        val lastMsg = recordedMessages.peekLast()
        if (lastMsg != null && lastMsg.type == LooperMessage.Type.TYPE_IDLE) {
            lastMsg.wallTime += idleTime.toInt()
            lastMsg.count++
        } else {
            val result = LooperMessage.obtain().apply {
                wallTime = idleTime.toInt()
                type = LooperMessage.Type.TYPE_IDLE
                count = 1
            }
            addRecord(result)
        }
        state.reset()
    }

    /**
     * Closes the open batch at snapshot time so the message still running appears as a TYPE_GAP
     * record. It is measured from the last finished message or, if none has finished, from the
     * batch start. A stack is sampled on the calling thread when none is buffered.
     */
    fun recordDispatchGap() {
        if (!enabled) return
        if (!state.active) {
            return
        }
        val now = SystemClock.uptimeMillis()
        val costTime = now - state.startTime
        val split = now - state.lastTime
        if (state.count > 0) {
            val first = LooperMessage.obtain().apply {
                count = state.count
                wallTime = (state.lastTime - state.startTime).toInt()
            }
            val second = LooperMessage.obtain().apply {
                wallTime = split.toInt()
                count = 1
                type = LooperMessage.Type.TYPE_GAP
            }
            addRecord(first, false)
            if (monitorHandler.records.isEmpty()) {
                monitorHandler.recordStack(second.wallTime)
            }
            addRecord(second)
            state.reset()
        } else {
            val result = LooperMessage.obtain().apply {
                wallTime = costTime.toInt()
                count = state.count
                type = LooperMessage.Type.TYPE_GAP
            }
            if (monitorHandler.records.isEmpty()) {
                monitorHandler.recordStack(result.wallTime)
            }
            addRecord(result)
            state.reset()
        }
    }

    /**
     * Walks the main queue's private linked list from mMessages through each next field; only
     * ActivityThread.H messages keep their what, and the others get -1.
     */
    fun collectPendingMessages() {
        if (!enabled) return
        if (!pendingMessages.isEmpty()) {
            pendingMessages.clear()
        }
        val queue = getMainMessageQueue() ?: return
        val messagesField = queue.javaClass.getDeclaredField("mMessages")
        messagesField.isAccessible = true
        var message = messagesField[queue] as Message?
        while (message != null) {
            if (isAppMessage(message)) {
                addPendingRecord(createMessageRecord(message, SystemClock.uptimeMillis(), message.what))
            } else {
                addPendingRecord(createMessageRecord(message, SystemClock.uptimeMillis()))
            }
            message = getNextMessage(message)
        }
    }

    /**
     * The observer is removed first so no callback changes the lists during the snapshot; only
     * start registers it again.
     */
    fun getRecords(): List<LooperMessage> {
        if (!enabled) return emptyList()
        stopObserving()
        recordDispatchGap()
        collectPendingMessages()
        val result = LinkedList<LooperMessage>()
        result.addAll(recordedMessages)
        result.addAll(pendingMessages)
        return result
    }

    /**
     * Other loopers get an empty token, so messageDispatched ignores them. recordIdle runs before
     * the batch opens because it may reset state. lastMsgTime tells the handler thread when this
     * message began.
     */
    override fun messageDispatchStarting(): Any? {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return ""
        }
        val now = SystemClock.uptimeMillis()
        scheduleCheck(now)
        monitorHandler.setStopRequested(false)
        monitorHandler.lastMsgTime = now
        recordIdle(now)
        if (!state.active) {
            state.active = true
            state.startTime = now
            state.cpuTime = SystemClock.currentThreadTimeMillis()
        }
        return "main"
    }

    /**
     * Setting the stop flag tells a pending check that the main thread has left this message.
     */
    override fun messageDispatched(token: Any?, msg: Message?) {
        if (token != "main") {
            return
        }
        val now = SystemClock.uptimeMillis()
        if (tryRecordMessage(msg, now)) {
            monitorHandler.setStopRequested(true)
            return
        }
        recordBlock(now)
        monitorHandler.setStopRequested(true)
    }

    override fun dispatchingThrewException(token: Any?, msg: Message?, e: Exception) {
        // do nothing
    }

    private fun getMainMessageQueue(): MessageQueue? {
        val core = Looper.getMainLooper()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            core.queue
        } else {
            val messageQueueField = core.javaClass.getDeclaredField("mQueue")
            messageQueueField.isAccessible = true
            messageQueueField[core] as MessageQueue?
        }
    }

    private fun getNextMessage(message: Message): Message? {
        val nextField = message.javaClass.getDeclaredField("next")
        nextField.isAccessible = true
        return nextField[message] as Message?
    }

    /**
     * Ids run from 1 to Int.MAX_VALUE and then restart at 1, so they never reach 0 or go negative.
     */
    private fun nextMessageId(): Int {
        if (msgId == Int.MAX_VALUE) {
            msgId = 0
        }
        return ++msgId
    }

    /**
     * Below API 29 nothing is registered or copied. From API 29 on, the config is copied even if
     * unseal fails, though enabled then stays false. The mapping is: sampleIntervalMs sets the
     * idle threshold, maxCostMs the slow threshold, maxStacks the record cap, dumpMode the minimum
     * batch wall time, wallThresholdMs the stuck threshold, and maxRecords the stack buffer size.
     */
    fun start(context: Context, config: CrashConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val ret = Reflection.unseal(context)
            Logger2.debug("MtCrashCollector", "Reflection.unseal:$ret")
            if (ret) {
                LooperUtil.setObserver(this)
                enabled = true
            }
        } else {
            Logger2.warn("MtCrashCollector", "SDK_INT < 29, looper.setObserver ignore")
            return
        }
        idleThresholdMs = config.sampleIntervalMs
        slowThresholdMs = config.maxCostMs
        maxRecordCount = config.maxStacks
        minWallTimeMs = config.dumpMode
        stuckThresholdMs = config.wallThresholdMs
        monitorHandler.maxRecords = config.maxRecords
    }

    private fun stopObserving() {
        LooperUtil.setObserver(null)
    }

    /**
     * Only ActivityThread.H messages with a positive what that exceeded stuckThresholdMs become
     * TYPE_MSG records, keeping their what and obj. If the batch held earlier messages, a summary
     * without stacks is stored first. Returning true tells messageDispatched to skip recordBlock.
     */
    private fun tryRecordMessage(message: Message?, whenAfter: Long): Boolean {
        if (message != null && isAppMessage(message) && message.what > 0 && isSlow(state, whenAfter)) {
            if (state.count == 0) {
                val result = LooperMessage.obtain().apply {
                    wallTime = (whenAfter - state.startTime).toInt()
                    count = 1
                    cpuTime = (SystemClock.currentThreadTimeMillis() - state.cpuTime).toInt()
                    what = message.what
                    obj = "${message.obj ?: ""}"
                    type = LooperMessage.Type.TYPE_MSG
                }
                addRecord(result)
            } else {
                val busyMsg = LooperMessage.obtain().apply {
                    count = state.count
                    wallTime = (state.lastTime - state.startTime).toInt()
                }
                val msg = LooperMessage.obtain().apply {
                    wallTime = (whenAfter - state.lastTime).toInt()
                    count = 1
                    cpuTime = (SystemClock.currentThreadTimeMillis() - state.cpuTime).toInt()
                    what = message.what
                    obj = "${message.obj ?: ""}"
                    type = LooperMessage.Type.TYPE_MSG
                }
                addRecord(busyMsg, false)
                addRecord(msg)
            }
            state.reset()
            return true
        }
        return false
    }

    /**
     * While isDumping is true a check is already posted at the normal delay, so it is not posted
     * again on every message.
     */
    private fun scheduleCheck(now: Long) {
        if (!monitorHandler.isDumping()) {
            monitorHandler.scheduleDump(now)
        }
    }

    /**
     * Measures from the batch start if nothing has finished yet, otherwise from the previous
     * message's end: lastTime 1030, now 1075 and a 40 ms threshold give 45, which counts as slow.
     */
    private fun isSlow(state: MonitorState, now: Long): Boolean {
        return if (state.count == 0) {
            now - state.startTime > stuckThresholdMs
        } else {
            (now - state.lastTime) > stuckThresholdMs
        }
    }

    private fun isAppMessage(msg: Message): Boolean {
        val clazz = msg.target ?: return false
        return clazz.javaClass.name == "android.app.ActivityThread\$H"
    }

    private fun joinStack(stacks: List<String>): String {
        val size = stacks.size
        if (size == 0) {
            return ""
        }
        val sb = StringBuilder()
        for (i in 0 until size) {
            sb.append(stacks[i])
        }
        return sb.toString()
    }

    /**
     * lastTime is when the batch's latest message ended (0 until one has), cpuTime is the thread
     * CPU clock at batch start, and count is the number of finished messages.
     */
    class MonitorState {
        var active: Boolean = false
        var startTime: Long = 0
        var lastTime: Long = 0
        var cpuTime: Long = 0
        var count: Int = 0

        fun reset() {
            active = false
            startTime = 0
            lastTime = 0
            cpuTime = 0
            count = 0
        }
    }

    /**
     * Each dispatch start posts a check slowThresholdMs later; a check that finds the stop flag
     * set ends tracking instead of sampling.
     */
    internal class MonitorHandler(looper: Looper) : Handler(looper) {
        private val dumpMsgWhat = 100
        private val stackRecords = LinkedList<String>()
        private val tracking = AtomicBoolean(false)
        private val stopRequested = AtomicBoolean(false)

        @Volatile
        private var dumpIntervalMs = -1
        var lastMsgTime: Long = 0L
        var maxRecords: Int = 3

        val records: List<String>
            get() = stackRecords

        fun clearRecords() {
            synchronized(stackRecords) {
                stackRecords.clear()
            }
        }

        fun copyRecords(): List<String> {
            synchronized(stackRecords) {
                return stackRecords.clone() as List<String>
            }
        }

        /**
         * Drops the oldest samples so at most maxRecords remain.
         */
        fun recordStack(afterMs: Int) {
            val stack = StringBuilder(1024)
                .append("\n>>>>> Thread Stack Traces Records Start >>>>>\n")
                .append("Current Msg After: $afterMs ms\n")
                .append(StackDumper.dumpMainStack("looper"))
            synchronized(stackRecords) {
                while (stackRecords.size >= maxRecords) {
                    stackRecords.poll()
                }
                stackRecords.add(stack.toString())
            }
        }

        fun isDumping(): Boolean {
            return tracking.get() && dumpIntervalMs == -1
        }

        fun scheduleDump(now: Long) {
            setTracking(true)
            if (dumpIntervalMs != -1) {
                removeMessages(dumpMsgWhat)
            }
            sendEmptyMessageAtTime(dumpMsgWhat, now + slowThresholdMs)
        }

        fun setTracking(tracking: Boolean) {
            this.tracking.set(tracking)
        }

        fun setStopRequested(stopRequested: Boolean) {
            this.stopRequested.set(stopRequested)
        }

        /**
         * If the current message began more than slowThresholdMs ago, a sample is taken and the
         * wait doubles: with 300 ms, samples come near 300, 900 and 2100 ms after the start.
         * Otherwise a newer message has begun, so the back-off resets and the check moves to that
         * message's start plus the threshold.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what != dumpMsgWhat) {
                return
            }
            if (stopRequested.get()) {
                setTracking(false)
                return
            }
            val now = SystemClock.uptimeMillis()
            val limit = now - slowThresholdMs
            val lastTime = lastMsgTime
            if (lastTime < limit) {
                recordStack((now - lastTime).toInt())
                Logger2.debug("MtCrashCollector", "Looper Monitor dumpStack")
                val baseTime = if (dumpIntervalMs == -1) { slowThresholdMs } else { dumpIntervalMs }
                dumpIntervalMs = baseTime * 2
                sendEmptyMessageAtTime(dumpMsgWhat, SystemClock.uptimeMillis() + dumpIntervalMs)
            } else {
                dumpIntervalMs = -1
                sendEmptyMessageAtTime(dumpMsgWhat, lastMsgTime + slowThresholdMs)
            }
        }
    }
}
