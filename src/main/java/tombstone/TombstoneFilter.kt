package tombstone

import xcrash.TombstoneParser

/**
 * Whether a crash file is a complete tombstone (xCrash can parse it and it names its crash
 * type). Files that are not are the parse errors that the tombstone store keeps.
 */
object TombstoneFilter {
    @JvmStatic
    fun isFiltered(path: String): Boolean {
        return try {
            !TombstoneParser.parse(path, null)[TombstoneParser.keyCrashType].isNullOrEmpty()
        } catch (e: Exception) {
            false
        }
    }
}
