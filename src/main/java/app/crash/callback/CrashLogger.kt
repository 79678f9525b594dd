/*
 * Minimal logging contract taking a tag and a content string.
 */
package app.crash.callback

interface CrashLogger {
    fun log(tag: String, content: String)
}
