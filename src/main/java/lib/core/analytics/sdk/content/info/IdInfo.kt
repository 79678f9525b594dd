package lib.core.analytics.sdk.content.info

/** A device id and its status (0 unknown, 1 known). */
interface IdInfo {
    val id: String?
    val status: Int
}
