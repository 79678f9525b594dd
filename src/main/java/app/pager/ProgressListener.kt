/*
 * Declares a callback that receives progress updates as an integer value.
 */
package app.pager

interface ProgressListener {
    fun onProgress(progress: Int)
}
