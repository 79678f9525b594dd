/*
 * Contract for receiving a file together with a separate name string.
 */
package app.callback

import java.io.File

interface FileCallback {
    fun accept(file: File, name: String)
}
