/*
 * Per-download figures build up in two ways. Responses and errors are appended in call order under
 * the object's lock, and downloaded bytes keep adding up. Content length, cache type, cached bytes
 * and mode are replaced by the latest call. The finished and reported flags can only be set true
 * from inside the class. Subclasses supply the reporting callbacks.
 */
package app.cache.bean

/**
 * What the cache records about one video's download: requests, responses, progress, errors and
 * the cache it used.
 */
abstract class CacheStatistic {
    var statisticKey: String? = null
    var contentLength = 0
        private set
    var cacheType = -1
        private set
    var cachedBytes = 0L
        private set
    var downloadedBytes = 0L
        private set
    var mode = 0
        private set
    var finished = false
        private set
    var reported = false
        private set
    val responses = ArrayList<ResponseTraceBean>()
    val errors = ArrayList<String>()

    abstract fun onErrorReport(errorReport: ErrorReport)

    abstract fun onFlag(activeInFuture: Boolean)

    abstract fun onFileException(fileException: String)

    abstract fun onStatus(current: Int)

    abstract fun appendEvent(activity: String, status: Int)

    @Synchronized
    fun recordResponse(url: String, path: String?, code: Int, length: Int, costTime: Long) {
        // Each response holds a single trace item, whose label is the path, whose status is the
        // code and whose duration is the cost time.
        responses.add(ResponseTraceBean(url, arrayListOf(TraceItem().apply {
            label = path
            status = code
            duration = costTime
        }), length))
    }

    /** A request to the origin or a CDN node, [cdn] being the node that answered. */
    fun addRequest(url: String?, path: String?, start: Int, cdn: String?, code: Int, costTime: Long) {
        // The label is the answering node, or else the path, followed by the start position. For
        // example, cdn "n1" with start 0 gives "n1@0", and with no cdn and no path it gives "@0".
        // The response length is recorded as 0.
        recordResponse(url.orEmpty(), "${cdn ?: path ?: ""}@$start", code, 0, costTime)
    }

    @Synchronized
    fun addProgress(position: Int, length: Int, costTime: Long) {
        // Only length goes into the total. Two calls of 4096 give 8192.
        downloadedBytes += length
    }

    @Synchronized
    fun recordError(position: Int, message: String) {
        errors.add("$position:$message")
    }

    @Synchronized
    fun addQingCdnError(position: Int, message: String) {
        errors.add("qingcdn $position:$message")
    }

    fun recordUsage(contentLength: Int, cacheType: Int) {
        this.contentLength = contentLength
        this.cacheType = cacheType
    }

    fun recordCachedBytes(bytes: Long) {
        cachedBytes = bytes
    }

    fun setCacheType(type: Int) {
        cacheType = type
    }

    fun setContentLength(length: Int) {
        contentLength = length
    }

    fun recordMode(mode: Int, flags: Int) {
        // The stored mode is the bitwise OR of mode and flags, so 1 and 4 give 5.
        this.mode = mode or flags
    }

    fun finish() {
        finished = true
    }

    /** The url of this video was refused and is being refreshed. */
    fun report() {
        reported = true
    }
}
