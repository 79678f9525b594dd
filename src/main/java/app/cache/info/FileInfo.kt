/*
 * Declares path, file and size, and each of their getters throws NullPointerException when read.
 */
package app.cache.info

import java.io.File

internal class FileInfo {
    val path: String
        get() = throw NullPointerException()
    val file: File
        get() = throw NullPointerException()
    val size: Int
        get() = throw NullPointerException()

}
