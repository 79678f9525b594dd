package app.report

import android.content.Context

/** A monitor that the director attaches to the application (memory sampling, ANR trace). */
interface MemoryReporter {
    fun onAttach(context: Context)
}
