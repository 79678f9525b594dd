package app.cache.task

/** A running download of a [FileRequest]. */
interface SliceTask {
    val request: FileRequest
}
