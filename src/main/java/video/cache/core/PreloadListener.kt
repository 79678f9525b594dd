/*
 * Callbacks for a preload's start, its progress over a range, and its completion.
 */
package video.cache.core

/**
 * 资源请求进度监听接口
 */
interface PreloadListener {
    fun onStart()

    fun onProgress(progress: Int, completed: Long, total: Long, start: Long, end: Long)

    fun onComplete()
}
