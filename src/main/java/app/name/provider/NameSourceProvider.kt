/*
 * Declares a provider that hands out a NameSource instance to its callers.
 */
package app.name.provider

interface NameSourceProvider {
    fun get(): NameSource
}
