package com.renvozo.library.appcia.crash.bean

/**
 * One entry of the main looper history that LooperMonitor keeps for ANR reports: a batch of
 * dispatches, one slow ActivityThread message, an idle gap, the batch still running at report
 * time, or a message still queued. Instances come from a small pool (obtain / recycleUnchecked).
 */
class LooperMessage private constructor() {

    enum class Type {
        /** Consecutive dispatches closed as one batch. */
        TYPE_BATCH,
        /** A slow ActivityThread message recorded on its own. */
        TYPE_MSG,
        /** Idle time between batches. */
        TYPE_IDLE,
        /** The batch still running when the history was taken. */
        TYPE_GAP,
        /** A message still waiting in the queue. */
        TYPE_DATA
    }

    var id: Int = 0
    var type: Type = Type.TYPE_BATCH
    var count: Int = 0
    var wallTime: Int = 0
    var cpuTime: Int = 0
    var blockTime: Int = 0
    var what: Int = -1
    var obj: String = ""
    var target: String = ""
    var stack: String = ""

    @Transient
    private var next: LooperMessage? = null

    fun recycleUnchecked() {
        id = 0
        type = Type.TYPE_BATCH
        count = 0
        wallTime = 0
        cpuTime = 0
        blockTime = 0
        what = -1
        obj = ""
        target = ""
        stack = ""
        synchronized(poolLock) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool
                pool = this
                poolSize++
            }
        }
    }

    override fun toString(): String {
        return "id=$id type=$type count=$count wall=$wallTime cpu=$cpuTime block=$blockTime " +
            "what=$what target=$target obj=$obj$stack"
    }

    companion object {
        private const val MAX_POOL_SIZE = 50
        private val poolLock = Any()
        private var pool: LooperMessage? = null
        private var poolSize = 0

        @JvmStatic
        fun obtain(): LooperMessage {
            synchronized(poolLock) {
                val message = pool ?: return LooperMessage()
                pool = message.next
                message.next = null
                poolSize--
                return message
            }
        }
    }
}
