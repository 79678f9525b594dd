/*
 * Accepts a level it never stores, and log produces no output.
 */
package app.credentials

class DebugLogger {

    constructor(level: Int)
    fun log(msg: String): Unit = Unit
}
