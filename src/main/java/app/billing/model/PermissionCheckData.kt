/*
 * Response holding one has_permission flag, false when the key is absent, with equality and hash
 * based on that flag alone.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class PermissionCheckData(@SerializedName("has_permission") val hasPermission: Boolean = false){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PermissionCheckData) return false
        if (hasPermission != other.hasPermission) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is 1 for true and 0 for false, so the two states never share a hash.
        return if (hasPermission) 1 else 0
    }

    override fun toString(): String {
        return "PermissionCheckData(has_permission=$hasPermission)"
    }

}
