/*
 * Describes a permission request with title and description text and an aborted flag that defaults
 * to false. @JvmOverloads gives Java callers a constructor without the flag.
 */
package app.lib.account.sdk.permission

class AccountPermissionBean @JvmOverloads constructor(
    val permission: String,
    val title: String,
    val desc: String,
    private val aborted: Boolean = false
) {

    fun isAborted(): Boolean {
        return aborted
    }

    // Two beans are the same when they request the same permission.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountPermissionBean) return false
        if (permission != other.permission) return false
        return true
    }

    /**
     * Hashes the permission alone to agree with equals, so beans that differ only in title, desc
     * or aborted count as one entry in a set.
     */
    override fun hashCode(): Int {
        return permission.hashCode()
    }

    override fun toString(): String =
        "AccountPermissionBean(permission=$permission, title=$title, desc=$desc, aborted=$aborted)"
}
