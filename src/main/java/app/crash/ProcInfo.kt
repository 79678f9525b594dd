/*
 * Reads the current process's state from /proc/self and returns it as plain text: the memory maps,
 * one name per thread, and the open file descriptors with their targets. Each function stands
 * alone and builds a newline-separated string.
 */
package app.crash

import android.os.Build
import android.system.Os
import android.text.TextUtils
import app.log.DebugLogUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FilenameFilter

object ProcInfo {
    /**
     * 获取maps 信息
     */
    fun readMaps(): String {
        // The file is opened outside the try, so a failure to open propagates to the caller; once
        // it is open, the finally closes the reader even if reading throws.
        val br = BufferedReader(FileReader("/proc/self/maps"))
        val dat = StringBuilder()

        try {
            while (true) {
                val line = br.readLine() ?: break
                dat.append(line).append("\n")
            }
        } finally {
            br.close()
        }
        return dat.toString()
    }
    /**
     * 获取线程名
     */
    fun readThreadNames(): String {
        // Each entry under /proc/self/task is a thread; listFiles can return null, which the later
        // elvis turns into an empty list and a count of 0.
        val childFiles = try {
            File("/proc/self/task").listFiles()
        } catch (e: Throwable) {
            DebugLogUtils.w("MtCrashCollector", "/proc/self/task child files is empty")
            emptyArray<File>()
        }
        val files = childFiles?.map {
            // A thread's comm file holds its name; an unreadable one yields placeholder text, so
            // the count still includes that thread.
            return@map try {
                File(it, "comm").readText()
            } catch (error: Throwable) {
                "failed to read $error/comm"
            }
        }?.map {
            // The trailing newline of comm is dropped so each name sits on one line.
            if (it.endsWith("\n")) it.substring(0, it.length - 1) else it
        } ?: emptyList()
        val builder = StringBuilder()
        builder.append("thread count:${files.size}\n")
        files.forEach {
            builder.append("$it\n")
        }
        return builder.toString()
    }

    fun listOpenFiles(): String {
        val result = StringBuilder()
        var fileList: Array<File>? = null
        try {
            // Only numeric entries count as descriptors; on an exception fileList stays null and
            // the result is just a blank line.
            fileList = File("/proc/self/fd").listFiles(FDIsNumericName())
        } catch (ignore: Exception) {
            // Ignore
        }

        if (fileList != null) {
            var count = 0

            result.append("number of FDs: ")
            result.append(fileList.size)
            result.append("\n")
            result.append("open files:\n")
            for (file in fileList) {
                var name: String? = null
                try {
                    // From Lollipop on, Os.readlink gives the link target, and before that
                    // canonicalPath resolves it; a failure leaves name null, which is printed as
                    // ???.
                    name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Os.readlink(file.absolutePath)
                    } else {
                        file.canonicalPath
                    }
                } catch (e: Exception) {
                    // Ignore
                }

                result.append("    fd ")
                result.append(file.name)
                result.append(": ")
                // The trim predicate it <= ' ' strips leading and trailing spaces and control
                // characters.
                result.append(if (TextUtils.isEmpty(name)) "???" else name!!.trim { it <= ' ' })
                result.append('\n')

                // count rises after each line is written and the loop breaks once it exceeds 1024,
                // so at most 1025 entries are listed; with 1030 descriptors, 1025 lines are
                // followed by the ellipsis line.
                count++
                if (count > 1024) {
                    break
                }
            }
            if (fileList.size > 1024) {
                result.append("    ......\n")
            }
        }
        result.append("\n")
        return result.toString()
    }

    private class FDIsNumericName : FilenameFilter {
        /**
         * TextUtils.isDigitsOnly keeps only names made entirely of digits.
         */
        override fun accept(dir: File, name: String): Boolean {
            return TextUtils.isDigitsOnly(name)
        }
    }
}
