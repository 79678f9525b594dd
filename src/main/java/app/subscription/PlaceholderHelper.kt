/*
 * Internal helper class with a single describe method typed to return a nullable string.
 */
package app.subscription

internal class PlaceholderHelper {
    fun describe(): String? {
        return null!!
    }
}
