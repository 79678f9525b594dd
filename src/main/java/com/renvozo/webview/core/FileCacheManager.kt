/*
 * Hands out file paths for web view media under the app's storage directory and cleans them up
 * later. Paths created for a web view that is attached to a window are recorded per web view, so
 * clearFiles can delete all of them in one IO coroutine. untrackFile removes a path from that
 * record. The first call to init clears or prunes the temp folders left from earlier runs.
 */
package com.renvozo.webview.core

import android.content.Context
import app.io.FileUtils
import app.io.StorageUtils
import com.renvozo.library.application.BaseApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FileCacheManager {
    /**
     * Holds the paths recorded for each web view. An entry is created lazily by createTempPath and
     * removed whole by clearFiles.
     */
    private val filesByWebView = HashMap<CommonWebView, ArrayList<String>>()
    private val pendingDeleteFiles = ArrayList<String>()
    /**
     * Set to false on the first call to init, so that init runs its cleanup at most once per
     * process.
     */
    private var needsInit = true

    @Synchronized
    fun untrackFile(commonWebView: CommonWebView, filePath: String) {
        // A web view with no recorded paths leaves both collections unchanged.
        val list: ArrayList<String> = filesByWebView[commonWebView] ?: return
        // Only a path that was actually recorded is added to the pending list, so repeating the
        // call for the same path adds it once.
        if (list.remove(filePath)) {
            pendingDeleteFiles.add(filePath)
        }
    }

    @Synchronized
    fun clearFiles(commonWebView: CommonWebView) {
        // The entry is removed before deletion starts, so a later createTempPath for this web view
        // begins a fresh list.
        val list: ArrayList<String>? = filesByWebView.remove(commonWebView)
        if (!(list == null || list.isEmpty())) {
            GlobalScope.launch(Dispatchers.IO) {
                for (file in list) {
                    File(file).delete()
                }
            }
        }
    }

    /**
     * The name comes from the current millisecond, for example "IMG_<millis>.png" for extension
     * "png". Two calls within the same millisecond return the same path.
     */
    fun createImagePath(commonWebView: CommonWebView?, extension: String = "jpg"): String {
        return createTempPath(commonWebView, "IMG_${System.currentTimeMillis()}.$extension")
    }

    @Synchronized
    fun createTempPath(commonWebView: CommonWebView?, filename: String): String {
        val app = BaseApplication.getApplication()
        val path: String = "${StorageUtils.getStorageDirPath(app)}${File.separator}webview_media_tmp"
        if (!FileUtils.isFileExist(path)) {
            FileUtils.createDir(path)
        }
        val temp: String = path + File.separator + filename
        // Only files of attached web views are tracked for later cleanup
        if (commonWebView == null || !commonWebView.isAttachedToWindow) {
            return temp
        }
        // A path is appended even if it is already in the list.
        var list: ArrayList<String>? = filesByWebView[commonWebView]
        if (list == null) {
            list = arrayListOf<String>()
            filesByWebView[commonWebView] = list
        }
        list.add(temp)
        return temp
    }

    /**
     * Unlike createTempPath, this never records the path. When isUser is true it uses the folder
     * that init prunes by age; otherwise it uses the folder that init empties.
     */
    fun getTempPath(isUser: Boolean, filename: String): String {
        var path: String
        if (isUser) {
            path = "webview_media_tmp_7"
        } else {
            path = "webview_media_tmp"
        }
        val application = BaseApplication.getApplication()
        val dirPath: String = "${StorageUtils.getStorageDirPath(application)}${File.separator}$path"
        if (!FileUtils.isFileExist(dirPath)) {
            FileUtils.createDir(dirPath)
        }
        return dirPath + File.separator + filename
    }

    fun createVideoPath(commonWebView: CommonWebView): String {
        return createTempPath(commonWebView, "MT_VID_${System.currentTimeMillis()}.mp4")
    }

    fun init(context: Context) {
        if (needsInit) {
            needsInit = false
            GlobalScope.launch(Dispatchers.IO) {
                val webviewImageCachePath: String =
                    "${StorageUtils.getStorageDirPath(context)}${File.separator}webview_temp_image"
                FileUtils.deleteDirectory(File(webviewImageCachePath), true)
                val pathTemp: String =
                    "${StorageUtils.getStorageDirPath(context)}${File.separator}webview_media_tmp"
                FileUtils.deleteDirectory(File(pathTemp), false)
                val path_temp_7: String =
                    "${StorageUtils.getStorageDirPath(context)}${File.separator}webview_media_tmp_7"
                val fileTemp7: File = File(path_temp_7)
                // listFiles returns null when the folder is missing, so that case deletes nothing.
                val files: Array<File>? = fileTemp7.listFiles()
                if (files != null) {
                    val fileList: Array<File> = files
                    val count: Int = files.size
                    var index: Int = 0
                    while (index < count) {
                        val f: File = fileList[index]
                        val createTime: Long = f.lastModified()
                        val now: Long = System.currentTimeMillis()
                        // For a file last modified eight days ago, delta is 691200000, which
                        // exceeds 604800000, so the file is deleted.
                        val delta: Long = now - createTime
                        // Files in this folder are kept for seven days
                        if (delta > 604800000L) {
                            f.delete()
                        }
                        index++
                    }
                }
            }
        }
    }
}
