/*
 * Keeps one shared disk cache of downloaded images, capped at 20 MB, in a "bitmap" cache directory
 * and keyed by the MD5 hex of each URL. initDiskLruCache must run first; until it opens the cache,
 * getCacheFile returns null and download reports onError. download opens an editor for the key and
 * hands its dirty file to downloadUrlToStream. That method reads the size from a HEAD request,
 * fetches eight byte ranges in parallel into the file through downloadBlock, then copies the file
 * into the editor's stream. The result commits or aborts the edit and is reported on the main
 * thread.
 */
package com.renvozo.dalvovia.utilities.lru

import android.content.Context
import app.callback2.SuccessCallback
import app.io.StorageUtils
import app.system.log.AppLogger
import app.base.library.system.cache.DiskLruCache
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

object DiskLruCacheUtil {

    /**
     * Set only by initDiskLruCache and read by every other method; while it is null, each cache
     * call below is skipped through a safe call.
     */
    private var diskLruCache: DiskLruCache? = null
    private var cacheDirectory: File? = null

    /**
     * An IOException while opening is only printed, so the cache stays as it was, null on a first
     * failed call.
     */
    fun initDiskLruCache(context: Context){

        try {
            // 创建缓存目录
            cacheDirectory = StorageUtils.getDiskCacheDir(context,"bitmap")
            AppLogger.i("DiskLruCacheUtil", "initDiskLruCache: $cacheDirectory")
            if (cacheDirectory?.exists() != true) {
                cacheDirectory?.mkdirs()
            }

            // 初始化 DiskLruCache
            val maxSize = 20 * 1024 * 1024 // 设置缓存大小为 20MB
            // The cache is opened with one value per entry, which is why download only ever uses
            // index 0.
            diskLruCache = DiskLruCache.open(cacheDirectory, 1, 1, maxSize.toLong())

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the same hashKey as download, so a URL finds what download stored; a closed cache or an
     * IOException gives null.
     */
    fun getCacheFile(imageUrl: String): File? {
        val key = hashKey(imageUrl)
        AppLogger.i("DiskLruCacheUtil", "getCacheFile: the key is $key")
        return try {
            diskLruCache?.getFile(key)
        } catch (e: IOException) {
            null
        }
    }

    fun download(imageUrl: String,downloadCallback: SuccessCallback?) {

        // Each call gets its own scope on the IO dispatcher, so download returns at once and the
        // callback comes later.
        CoroutineScope(Dispatchers.IO).launch {
            var editor: DiskLruCache.Editor? = null
            try {
                val key = hashKey(imageUrl)
                AppLogger.i("DiskLruCacheUtil", "run: the key is $key")
                // 通过 OkHttpClient 下载图片
                editor = diskLruCache?.edit(key)

                editor?.let {
                    val dirtyFile: File = it.getDirtyFile(0)
                    val outputStream: OutputStream = it.newOutputStream(0, dirtyFile)
                    // use closes the stream once downloadUrlToStream returns or throws, before the
                    // edit is committed or aborted.
                    if (outputStream.use { out -> downloadUrlToStream(imageUrl, out, dirtyFile) }) {
                        it.commit() // 提交到磁盘缓存
                        launch(Dispatchers.Main) {
                            downloadCallback?.onSuccess()
                            AppLogger.i("DiskLruCacheUtil", "run: download success")
                        }
                    } else {
                        it.abort()
                        launch(Dispatchers.Main) {
                            downloadCallback?.onError()
                            AppLogger.i("DiskLruCacheUtil", "run: download failure")
                        }
                    }
                } ?: run {
                    launch(Dispatchers.Main) {
                        downloadCallback?.onError()
                        AppLogger.i("DiskLruCacheUtil", "run: editor is null. download failure.")
                    }
                }
                // Flushes after every path that did not throw.
                diskLruCache?.flush()
            } catch (e: Exception) {
                // abort is wrapped so that a failure there cannot stop onError from being posted.
                runCatching { editor?.abort() }
                launch(Dispatchers.Main) {
                    downloadCallback?.onError()
                    AppLogger.i("DiskLruCacheUtil", "run: catch exception. download failure.")
                }
            }
        }
    }

    /**
     * Returns false when the HEAD request is not successful or an IOException occurs. Other
     * exceptions, such as a non-numeric Content-Length, pass up to download's catch.
     */
    private fun downloadUrlToStream(urlString: String, outputStream: OutputStream, dirtyFile: File):Boolean {

        val startTime = System.currentTimeMillis()

        var isSuccess = true
        AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream start1")
        val client = OkHttpClient()
        // HEAD fetches only the headers, which are needed here just for the size.
        val request = Request.Builder()
            .url(urlString)
            .head()
            .build()

        try {
            AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream start2")
            client.newCall(request).execute().apply {
                AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream start2 end")
                if (isSuccessful) {
                    // A missing Content-Length header counts as 0.
                    val contentLength = header("Content-Length")?.toLong() ?: 0L
                    AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream start contentLength$contentLength")
                    val blockCount = 8 // 将下载请求分成8个段
                    // This is ceiling division. For 1001 bytes, (1001+7)/8 = 126, so blocks start
                    // at 0, 126, … 882; the last ends at 1000 and holds 119 bytes.
                    val blockSize = (contentLength + blockCount - 1) / blockCount
                    AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream 1")
                    // 使用协程进行并发下载
                    runBlocking {
                        // Eight threads, one per block, so all ranges can run at the same time.
                        val dispatcher = newFixedThreadPoolContext(blockCount, "DownloadPool")
                        val job = CoroutineScope(dispatcher).async {
                            (0 until blockCount).map { index ->
                                val start = index * blockSize
                                val end = if (index == blockCount - 1) contentLength - 1 else (index + 1) * blockSize - 1
                                async {
                                    downloadBlock(client, urlString, start, end, dirtyFile)
                                }
                            }.awaitAll()
                        }
                        // join waits without throwing, so the pool is closed before await rethrows
                        // any block failure.
                        job.join()
                        dispatcher.close()
                        job.await()
                    }
                    AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream 3")
                    // Runs only after all blocks have finished, so the file holds every range
                    // before it is copied.
                    FileInputStream(dirtyFile).use { input -> input.copyTo(outputStream) }
                    AppLogger.i("DiskLruCacheUtil", "downloadUrlToStream 4")
                } else {
                    isSuccess = false
                }
            }
        } catch (e: IOException) {
            isSuccess = false
            AppLogger.e("DiskLruCacheUtil","downloadUrlToStream3 $e")
        }

        AppLogger.d("DiskLruCacheUtil","downloadUrlToStream end ${System.currentTimeMillis() - startTime}")
        return isSuccess
    }

    // 下载指定范围的字节块并将其写入文件
    private fun downloadBlock(client: OkHttpClient,url: String, start: Long, end: Long, file: File) {
        AppLogger.i("DiskLruCacheUtil", "downloadBlock 1")
        val startTime = System.currentTimeMillis()
        val request = Request.Builder()
            .url(url)
            .addHeader("Range", "bytes=$start-$end")
            .build()

        var input: BufferedInputStream? = null
        var randomAccess: RandomAccessFile? = null
        try {
            AppLogger.i("DiskLruCacheUtil", "downloadBlock 2")
            val response = client.newCall(request).execute()
            AppLogger.i("DiskLruCacheUtil", "downloadBlock 2 end")
            // A non-success status closes the response and throws, which fails the whole download.
            if (response.isSuccessful) {
                AppLogger.i("DiskLruCacheUtil", "downloadBlock 3")
                input = BufferedInputStream(response.body?.byteStream())
                // Mode "rw" creates the file if needed and does not truncate it, so blocks writing
                // at the same time keep each other's bytes.
                randomAccess = RandomAccessFile(file, "rw")

                randomAccess?.let {
                    // Each block writes at its own offset (a full 200 body at 0), so blocks can
                    // finish in any order and still build the file in sequence.
                    it.seek(if (response.code == HttpURLConnection.HTTP_PARTIAL) start else 0L) // 将文件指针移到指定位置
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    AppLogger.i("DiskLruCacheUtil", "downloadBlock 4")
                    // Copies in 8 KB chunks until read returns -1 at the end of the body.
                    while (input.read(buffer).also { rb -> bytesRead = rb } != -1) {
                        it.write(buffer, 0, bytesRead)
                    }
                    AppLogger.d("DiskLruCacheUtil","downloadBlock end ${System.currentTimeMillis() - startTime}")
                }
            } else {
                response.close()
                throw IOException("Range request returned ${response.code}")
            }
        } catch (e: IOException) {
            AppLogger.e("DiskLruCacheUtil", "downloadBlock 6$e")
            // Rethrown so that the failure reaches awaitAll in downloadUrlToStream.
            throw e
        } finally {
            // Both streams are closed on every path; an error while closing is only logged.
            try {
                input?.close()
                randomAccess?.close()
            } catch (e: IOException) {
                AppLogger.e("DiskLruCacheUtil", "downloadBlock 7$e")
            }
        }
    }

    // 使用 MD5 生成缓存文件的唯一键
    private fun hashKey(key: String): String {
        // Yields 32 lowercase hex characters for the 16-byte digest. If MD5 is unavailable, it
        // falls back to the decimal hashCode, which can be negative.
        return try {
            val mDigest = MessageDigest.getInstance("MD5")
            mDigest.update(key.toByteArray())
            val bytes = mDigest.digest()
            bytesToHex(bytes)
        } catch (e: NoSuchAlgorithmException) {
            key.hashCode().toString()
        }
    }

    // 将字节数组转换为十六进制字符串
    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff" and not
            // "ffffffff".
            val hex = java.lang.Integer.toHexString(0xFF and b.toInt())
            // Pads single digits so that each byte gives two characters, for example 10 becomes
            // "0a".
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }

}
