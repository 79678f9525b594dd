/*
 * Small I/O helpers: closing an OkHttp response while swallowing any Throwable, writing a string
 * to a file, and reading a whole stream as text.
 */
package video.cache.flow

import okhttp3.Response
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object IoUtils {
    @JvmStatic
    fun closeQuietly(response: Response) {
        try {
            response.close()
        } catch (ignored: Throwable) {
        }
    }

    fun write(file: File, outString: String) {
        if (!file.exists()) {
            file.createNewFile()
        }
        // FileWriter truncates, so the file ends up holding exactly outString; the writer is
        // closed even when the write fails.
        val writer = FileWriter(file)
        try {
            writer.write(outString)
            writer.flush()
        } finally {
            writer.close()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readStreamToString(input: InputStream): String {
        // Uses the platform default charset and appends '\n' to every line, so "a\r\nb" becomes
        // "a\nb\n" and an empty stream gives "". The reader is closed afterwards.
        val inputStream = BufferedReader(InputStreamReader(input))
        val buf = StringBuffer()
        var line: String?
        try {
            inputStream.readLine().also { line = it }
            while (line != null) {
                buf.append(line)
                buf.append('\n')
                inputStream.readLine().also { line = it }
            }
        } finally {
            inputStream.close()
        }
        return buf.toString()
    }
}
