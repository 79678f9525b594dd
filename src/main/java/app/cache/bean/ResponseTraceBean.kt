package app.cache.bean

/**
 * Data class pairing a URL with its optional trace items and its content length.
 */
data class ResponseTraceBean(val url: String, val trace: ArrayList<TraceItem>?, val contentLength: Int) {

}
