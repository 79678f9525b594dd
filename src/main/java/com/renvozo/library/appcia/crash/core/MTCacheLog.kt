/*
 * Keeps a rolling text log for crash reports. print hands each message to a coroutine, where write
 * formats it as one line and appends it to an in-memory buffer. Once the buffer passes 30720
 * characters, it is written to MTCrashLog.txt in the app's files directory. getLogContent returns
 * the file's tail plus whatever is still buffered. init must run first, and until it does, print
 * and getLogContent do nothing; the object monitor serialises formatting and flushing, while lock
 * guards the buffer and file against concurrent readers.
 */
package com.renvozo.library.appcia.crash.core

import android.content.Context
import android.os.Process
import lib.app.monitor.sdk.common.coroutine.CoroutineLauncher
import sdk.perf.core.monitor.common.log.AppLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

object MTCacheLog {
    /**
     * Character cap used three ways: the longest message kept per line, the size that forces a
     * fresh file, and how much of the file getLogContent reads back.
     */
    private const val MAX_LOG_CACHE_SIZE = 30720
    /**
     * Holds lines not yet on disk. It is emptied only after a successful file write, so failed
     * flushes leave text accumulating for the next attempt.
     */
    private var pendingBuilder: StringBuilder? = null
    private var maxLength = MAX_LOG_CACHE_SIZE
    private var flushing = false
    private var logFile: LogFile? = null
    private var context: Context? = null
    private var logPath: String? = null
    private var initialized = false
    /**
     * Scratch builder that formatLine reuses for every line; because it is shared, formatting
     * relies on write being synchronized.
     */
    private var cacheBuilder: StringBuilder? = null
    private var pid = 0
    private val lock = Any()

    private var dateFormat: SimpleDateFormat? = null

    init {
        try {
            dateFormat = SimpleDateFormat("MM-dd HH:mm:ss")
        } catch (tr: Throwable) {
            AppLog.error("", "${tr.cause}")
        }

    }

    /**
     * Builds one line as time, pid, thread id, level, tag and message. Messages over 30720
     * characters keep only their end: a 40000-character message keeps characters 9280 to 39999.
     */
    private fun formatLine(level: String, tag: String, msg: String, tid: Long): String {
        cacheBuilder!!.run {
            setLength(0)
        }
        var text = msg
        if (text.length > MAX_LOG_CACHE_SIZE) {
            text = text.substring(text.length - MAX_LOG_CACHE_SIZE, text.length)
        }
        val now = Date()
        var timeText: String
        if (dateFormat == null) {
            timeText = now.toString()
        } else {
            timeText = dateFormat!!.format(now)
        }
        return cacheBuilder!!.let {
            it.append(timeText)
            it.append(" ")
            it.append(pid)
            it.append(" ")
            it.append(tid)
            it.append(" ")
            it.append(level)
            it.append(" ")
            it.append(tag)
            it.append(": ")
            it.append(text)
            // each entry ends with \u0001 followed by CRLF
            it.append("\u0001\r\n")
            return@let it.toString()
        }
    }

    private fun pendingLength(): Int {
        return pendingBuilder!!.length
    }

    /**
     * Returns the file's last 30720 characters, with lines rejoined by \n because readLine drops
     * the CRLF, followed by the unflushed buffer. Both are read under lock so a flush cannot
     * change them midway.
     */
    fun getLogContent(): String {
        if (!initialized) {
            return ""
        }

        return StringBuilder().run {
            synchronized(lock) {
                logFile?.let {
                    append(it.readTail(MAX_LOG_CACHE_SIZE, false))
                }

                pendingBuilder?.let {
                    if (it.isNotEmpty()) {
                        append(it.toString())
                    }
                }
            }
            return@run toString()
        }
    }

    @Synchronized
    fun init(context: Context?) {
        // A null context leaves the log uninitialized, so a later call can still set it up. The
        // file itself is not created until the first flush.
        if (!initialized && context != null) {
            try {
                pendingBuilder = StringBuilder(0)
                cacheBuilder = StringBuilder(0)
                MTCacheLog.context = context
                MTCacheLog.logPath = "${MTCacheLog.context!!.filesDir.path}/MTCrashLog.txt"
                pid = Process.myPid()
            } catch (tr: Throwable) {
                // ignore
            }
            initialized = true
        }
    }


    @Synchronized
    fun print(level: String, tag: String, msg: String) {
        if (initialized) {
            try {
                // The caller returns at once. Because the timestamp and thread id are taken when
                // write runs on the coroutine, they describe that moment and thread, not the print
                // call.
                CoroutineLauncher.launch({
                    write(level, tag, msg)
                })
            } catch (e: Exception) {
                AppLog.error("", "$e")
            }
        }
    }

    @Synchronized
    private fun write(level: String, tag: String, msg: String) {
        formatLine(level, tag, msg, Process.myTid().toLong()).run {
            synchronized(lock) {
                try {
                    pendingBuilder!!.append(this)
                    // A flush starts only after the buffer exceeds maxLength. If writeContent
                    // returns false, the pending text is kept for the next flush.
                    if (pendingLength() > maxLength && !flushing) {
                        flushing = true
                        // The first flush creates the file, deleting any copy left by an earlier
                        // run.
                        if (logFile == null) {
                            logFile = LogFile(logPath)
                        } else if (!logFile!!.hasFile()) {
                            logFile!!.createFile()
                        } else {
                            // A flush only starts once the buffer alone exceeds 30720, so this sum
                            // is always over the cap. The file is therefore recreated empty before
                            // every flush after the first.
                            if (logFile!!.getLength() + pendingLength() > MAX_LOG_CACHE_SIZE) {
                                logFile!!.createFile()
                            }
                        }

                        if (logFile!!.writeContent(pendingBuilder.toString())) {
                            pendingBuilder!!.setLength(0)
                        }
                        flushing = false
                    }

                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Wraps the single log file: createFile starts it empty, writeContent appends, and readTail
     * reads it back. writable records whether the last create or write succeeded, and writeContent
     * refuses to write while it is false.
     */
    internal class LogFile {
        private var writable = false
        private var file: File? = null
        private var path: String? = null

        constructor(path: String?) {
            if (!path.isNullOrEmpty()) {
                this.path = path
                writable = createFile()
            }
        }

        fun createFile(): Boolean {

            try {
                path!!.let {
                    file = File(it)
                    file?.run {
                        if (exists()) {
                            // Any existing file is removed first, so each successful call leaves
                            // an empty file.
                            if (!delete()) {
                                return false
                            }
                        }
                        writable = createNewFile()
                        return writable
                    }
                }
            } catch (e: Throwable) {
                AppLog.error("", "$e")
            }

            return false
        }

        fun getLength(): Long {
            file?.let {
                return it.length()
            }
            return 0
        }

        private fun canReadFile(): Boolean {
            file?.run {
                if (exists() &&
                        canRead()) {
                    return true
                }
            }

            return false
        }

        fun hasFile(): Boolean {
            return file != null
        }

        /**
         * Reads the whole file line by line, trimming whenever the text grows past size. With
         * header false it keeps the last size characters, with header true the first. A size of 0
         * or less keeps everything. Returns null if the file is missing or unreadable, or if the
         * read fails.
         */
        fun readTail(size: Int, header: Boolean): String? {
            if (canReadFile()) {
                val data = StringBuilder()
                var br: BufferedReader? = null
                try {
                    br = BufferedReader(InputStreamReader(FileInputStream(file), "utf-8"))
                    var src: String?
                    while (true) {
                        src = br.readLine()
                        if (src == null) {
                            break
                        }
                        data.append(src)
                        data.append("\n")
                        if (size > 0 && data.length > size) {
                            if (!header) {
                                data.delete(0, data.length - size)
                            } else {
                                data.delete(size, data.length)
                            }
                        }
                    }
                    return data.toString()
                } catch (e: Throwable) {
                    AppLog.error("", "$e")

                } finally {
                    closeReader(br)
                }
            }
            return null
        }

        private fun closeReader(br: BufferedReader?) {
            try {
                br?.close()
            } catch (e: Exception) {
                AppLog.error("", "$e")
            }

        }

        fun writeContent(content: String): Boolean {

            if (!writable) {
                return false
            }

            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file, true)
                val data = content.toByteArray(Charset.forName("UTF-8"))
                outputStream.write(data)
                outputStream.flush()

                outputStream.close()
                writable = true
                return true
            } catch (tr: Throwable) {
                AppLog.error("", "$tr")
                // After a failure, writes stay refused until createFile succeeds again.
                writable = false
                return false
            } finally {
                try {
                    outputStream?.close()
                } catch (ignored: IOException) {
                }
            }
        }
    }
}
