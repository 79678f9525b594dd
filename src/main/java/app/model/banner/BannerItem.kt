/*
 * Immutable holder for one banner's image link, target link, type id, description and flag string.
 */
package app.model.banner

class BannerItem(
    val imageUrl: String,
    val targetUrl: String,
    val typeId: Int,
    val desc: String,
    val flag: String
)
