/*
 * Declares a source that returns a name as a non-null string.
 */
package app.name.provider

interface NameSource {
    fun getName(): String
}
