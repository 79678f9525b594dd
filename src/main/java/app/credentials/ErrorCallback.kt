/*
 * Declares one method, onError, that takes an Exception and returns nothing.
 */
package app.credentials

interface ErrorCallback {
    fun onError(e: Exception): Unit
}
