/*
 * Describes one permission request with a title, description and aborted flag. Its identity rests
 * only on the permission string.
 */
package app.webview.permission

class WebViewPermissionBean @JvmOverloads constructor(
    val permission: String,
    val title: String,
    val description: String,
    val aborted: Boolean = false
) {
    /**
     * Beans with equal permissions but different titles or flags count as equal, so a HashSet
     * keeps only the first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebViewPermissionBean) return false
        return permission == other.permission
    }

    override fun hashCode(): Int {
        return permission.hashCode()
    }

    override fun toString(): String {
        return "WebViewPermissionBean(permission=$permission, title=$title, desc=$description, aborted=$aborted)"
    }
}
