package app.camera.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Event timings of the camera statistics (open, capture, switch). */
class EventStatisticsDataTest {

    @Test
    fun startedEventLogsItsDurationOnceInMilliseconds() {
        val data = EventStatisticsData()
        data.startEvent("open_camera", 1_000_000_000L)

        assertEquals(250L, data.getLongOrDefault("open_camera", 1_250_000_000L))
        assertEquals(250L, data.getLong("open_camera"))
        // The start is used up: a second end without a new start logs nothing.
        assertNull(data.getLongObject("open_camera"))
        assertEquals(0L, data.getLongOrDefault("open_camera", 2_000_000_000L))
        assertEquals(0L, data.getLongOrDefault("never_started", 2_000_000_000L))
    }

    @Test
    fun slowValuesAndBatchesSkipNonPositiveSamples() {
        val data = EventStatisticsData()
        data.putLong("capture", 0L)
        data.putLong("capture", 40L)
        data.putAll(mapOf("render" to -1L, "detect" to 12L))

        assertEquals(40L, data.getLong("capture_error_data"))
        assertEquals(setOf("capture_error_data", "detect"), data.analysisEntities.keys)
    }
}
