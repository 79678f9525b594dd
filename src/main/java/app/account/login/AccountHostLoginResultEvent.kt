/*
 * Carries a result code and an optional message. Two events are equal when both match, with null
 * messages equal to each other.
 */
package app.account.login

class AccountHostLoginResultEvent(val code: Int, val message: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountHostLoginResultEvent) return false
        if (code != other.code) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code
        // The hash is code times 31 plus the message hash, or 0 for null; code 2 with no message
        // gives 62.
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "AccountHostLoginResultEvent(code=$code, message=$message)"
}
