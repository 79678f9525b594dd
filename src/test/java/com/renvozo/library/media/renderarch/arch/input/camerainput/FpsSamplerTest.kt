/*
 * Feeds frames to FpsSampler and checks the per-second window it closes and the report map it
 * hands to its listener. A listener is needed before anything is measured. With reporting on, each
 * sampleFrame adds one frame's stats to the open window. Once a frame comes a second or more after
 * the last one, the window closes: the listener receives the frame count and the map, and the
 * entities are reset.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import render.util.TimeUtil

/** The per-second fps window and the report map that the camera statistics read. */
class FpsSamplerTest {

    /**
     * Keeps the last fps and a copy of the map, because the sampler empties its entities after
     * reporting. It also counts stuck-frame calls.
     */
    private class Updates : FpsSampler.OnFpsUpdateListener {
        var fps = -1L
        var map: Map<String, FpsSampler.AnalysisEntity>? = null
        var stuck = 0
        override fun onFpsUpdate(fps: Long, dataMap: MutableMap<String, FpsSampler.AnalysisEntity>?) {
            this.fps = fps
            map = dataMap?.toMap()
        }
        override fun onStuckFrame() {
            stuck++
        }
    }

    @Test
    fun closingWindowReportsFramesIntervalsTimingsAndTextureSize() {
        val updates = Updates()
        val sampler = FpsSampler("preview")
        sampler.setOnFpsUpdateListener(updates)
        // Reporting must be on for the listener's map to carry the per-key entities.
        sampler.setReportEnabled(true)
        val stats = mapOf("frame_render_interval" to 16L, "render_cost" to 5L)

        // A return of -1 means the window is still open and nothing has been reported yet.
        assertEquals(-1L, sampler.sampleFrame(stats, null))
        assertEquals(-1L, sampler.sampleFrame(stats, null))
        // The last frame came 1.1 s ago: this one closes the window and counts as stuck.
        sampler.lastFrameTime = TimeUtil.nowNanos() - 1_100_000_000L
        // This third frame closes the window, and the return is its frame count, 3. The string
        // argument becomes the txsz entry.
        assertEquals(3L, sampler.sampleFrame(stats, "1280x720"))

        assertEquals(3L, updates.fps)
        assertEquals(1, updates.stuck)
        val map = updates.map!!
        // Every frame appends its frame_render_interval value, giving 16 three times.
        assertEquals(listOf(16L, 16L, 16L), (map["frame_render_interval"] as SecondAnalysisEntity).renderIntervalList)
        // render_cost sums to 5 + 5 + 5 = 15 over 3 frames.
        assertEquals(15L, map["render_cost"]!!.sumTimeConsuming)
        assertEquals(3, map["render_cost"]!!.count)
        assertEquals("1280x720", (map["txsz"] as StringAnalysisEntity).strValue)
        // The 1.1 s gap that was forced between frames shows up as a max_second_time of at least
        // 1100 ms.
        assertTrue(map["max_second_time"]!!.sumTimeConsuming >= 1100L)
        // The next window starts empty.
        assertFalse(sampler.entities.values.any { it.hasData() })
    }

    @Test
    fun withoutListenerNothingIsMeasured() {
        // With no listener set, sampleFrame returns -1 and records nothing, as the next two
        // asserts show.
        val sampler = FpsSampler("preview")
        assertEquals(-1L, sampler.sampleFrame(mapOf("render_cost" to 5L), null))
        assertEquals(null, sampler.lastFrameTime)
        assertTrue(sampler.entities.isEmpty())
    }
}
