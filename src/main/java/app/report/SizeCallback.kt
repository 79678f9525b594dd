package app.report

/** Told by a tracker when its report is ready to be sent. */
interface SizeCallback {
    fun onReady()
}
