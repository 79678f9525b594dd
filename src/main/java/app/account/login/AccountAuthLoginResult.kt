/*
 * Holds an integer login result. Equality depends on that value alone, and hashCode returns the
 * value itself.
 */
package app.account.login

class AccountAuthLoginResult(val result: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountAuthLoginResult) return false
        return result == other.result
    }

    override fun hashCode(): Int {
        return result
    }

    override fun toString(): String = "AccountAuthLoginResult(result=$result)"
}
