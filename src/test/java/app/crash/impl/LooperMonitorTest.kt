package app.crash.impl

import com.renvozo.library.appcia.crash.bean.LooperMessage.Type
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The batching rule of the main-looper history that crash and ANR reports carry:
 * quick dispatches are joined into one batch; a slow one after them is recorded apart; an idle gap
 * longer than the sample interval closes the batch and is recorded as idle.
 */
@RunWith(RobolectricTestRunner::class)
class LooperMonitorTest {

    /** One dispatch on the main looper that takes [costMs], after [idleMs] of waiting. */
    private fun dispatch(idleMs: Long, costMs: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(idleMs))
        val token = LooperMonitor.messageDispatchStarting()
        ShadowSystemClock.advanceBy(Duration.ofMillis(costMs))
        LooperMonitor.messageDispatched(token, null)
    }

    /** The monitor is one object for the process: each case starts from an empty history. */
    @Before
    fun clearHistory() {
        (LooperMonitor::class.java.getDeclaredField("recordedMessages").apply { isAccessible = true }
            .get(null) as java.util.LinkedList<*>).clear()
    }

    @Test
    fun quickDispatchesAreBatchedAndASlowOneIsRecordedApart() {
        LooperMonitor.start(RuntimeEnvironment.getApplication(), CrashConfig().apply {
            maxCostMs = 300
            sampleIntervalMs = 30
        })
        dispatch(0, 50)
        dispatch(10, 40)
        dispatch(10, 400) // slow after two quick ones: (2 messages, 100 ms) and (1, 410 ms)
        dispatch(5, 10)
        dispatch(90, 10) // 90 ms idle closes the batch of one: (1, 10 ms) and idle 90 ms
        val records = LooperMonitor.getRecords().take(4).map { Triple(it.type, it.count, it.wallTime) }
        assertEquals(
            listOf(
                Triple(Type.TYPE_BATCH, 2, 100),
                Triple(Type.TYPE_BATCH, 1, 410),
                Triple(Type.TYPE_BATCH, 1, 10),
                Triple(Type.TYPE_IDLE, 1, 90)
            ),
            records
        )
    }

    @Test
    fun anIdleGapBeforeAnyRecordIsRecordedAsIdle() {
        // a busy time below the minimum (dumpMode) is not recorded, so the gap has no record before it
        LooperMonitor.start(RuntimeEnvironment.getApplication(), CrashConfig().apply {
            maxCostMs = 300
            sampleIntervalMs = 30
            dumpMode = 1000
        })
        dispatch(0, 10)
        dispatch(90, 10)
        assertEquals(Triple(Type.TYPE_IDLE, 1, 90),
            LooperMonitor.getRecords().first().let { Triple(it.type, it.count, it.wallTime) })
    }
}
