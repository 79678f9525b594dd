/*
 * Holds one process-wide integer state, starting at -1, whose single reads and writes are visible
 * across threads.
 */
package app.state.holder

object StateHolder {
    @Volatile
    var currentState: Int = -1
}
