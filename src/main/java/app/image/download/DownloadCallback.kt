/*
 * Reports the outcome of a download, with one method for success and one for failure.
 */
package app.image.download

interface DownloadCallback {
    fun onSuccess()
    fun onFailure()
}
