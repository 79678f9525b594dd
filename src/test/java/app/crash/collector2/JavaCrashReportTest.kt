/*
 * The extras helper fills a JavaCrashReport from a key map shaped like a parsed crash record,
 * where only the stack differs, adds a user extra, and returns the report's extras. One case wraps
 * an OutOfMemoryError as the innermost cause, and the other throws a plain exception.
 */
package app.crash.collector2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Java crash report's type rule: the innermost cause's exception line decides it; an
 * out-of-memory error makes it a java_oom report with the memory figures and without the maps.
 */
@RunWith(RobolectricTestRunner::class)
class JavaCrashReportTest {

    /**
     * All fields except the stack are fixed, so any difference between the cases comes from the
     * stack text.
     */
    private fun extras(stack: String): Map<String, String> {
        val report = JavaCrashReport()
        report.setData(
            mapOf(
                "Crash type" to "java",
                "Start time" to "2026-12-16T10:00:00.000+0000",
                "Crash time" to "2026-12-16T10:05:00.000+0000",
                "java stacktrace" to stack,
                "tname" to "main",
                "tid" to "1",
                "foreground" to "yes"
            )
        )
        report.setExtras(mapOf("user" to "u1"))
        return report.getExtras()
    }

    @Test
    fun anOutOfMemoryCauseMakesAJavaOomReport() {
        // The outer exception is a RuntimeException; only the "Caused by" line names the
        // OutOfMemoryError, yet the result is java_oom.
        val extras = extras(
            "java.lang.RuntimeException: wrapped\n\tat a.B.c(B.java:1)\n" +
                "Caused by: java.lang.OutOfMemoryError: Failed to allocate\n\tat a.B.d(B.java:2)\n"
        )
        assertEquals("java_oom", extras["crash_type"])
        assertTrue(extras["crash_summary"]!!.contains("OutOfMemoryError"))
        assertTrue(extras.containsKey("memoryInfo"))
        // other_info is a JSON string; the maps are left out of it for the OOM type.
        assertFalse(JSONObject(extras["other_info"]!!).has("maps"))
    }

    @Test
    fun anyOtherExceptionStaysAJavaCrash() {
        val extras = extras("java.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n")
        assertEquals("java", extras["crash_type"])
        // The summary is the exception line alone, without the "at" frame.
        assertEquals("java.lang.IllegalStateException: boom", extras["crash_summary"])
        assertFalse(extras.containsKey("memoryInfo"))
        // The setExtras map comes back as JSON under other_params.
        assertEquals("u1", JSONObject(extras["other_params"]!!).getString("user"))
    }
}
