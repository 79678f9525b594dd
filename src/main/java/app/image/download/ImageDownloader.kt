/*
 * Starts an image download through DiskLruCacheUtil and wraps the caller's callback in a
 * ForwardingCallback to receive the result.
 */
package app.image.download

import com.renvozo.dalvovia.utilities.lru.DiskLruCacheUtil

object ImageDownloader {
    fun downloadImage(imageUrl: String, downloadCallback: DownloadCallback) {
        DiskLruCacheUtil.download(imageUrl, ForwardingCallback(downloadCallback))
    }
}
