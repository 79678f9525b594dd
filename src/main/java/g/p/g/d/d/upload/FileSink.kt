/*
 * Declares a sink that writes string content to files and signals completion.
 */
package g.p.g.d.d.upload

import java.io.File

interface FileSink {
    fun write(file: File, content: String)
    fun complete()
}
