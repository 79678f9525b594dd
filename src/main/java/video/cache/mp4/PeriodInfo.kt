package video.cache.mp4

/** A byte range [start, end) of a file to preload; [index] is its track, end -1 to the file's end. */
class PeriodInfo(val index: Int, val start: Long, val end: Long)
