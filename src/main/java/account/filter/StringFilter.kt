/*
 * A single predicate that says whether a string value is accepted.
 */
package account.filter

interface StringFilter {
    fun accept(value: String): Boolean
}
