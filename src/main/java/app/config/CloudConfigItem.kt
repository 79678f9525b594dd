package app.config

/** A cloud-control service: its configuration as kept in its file and as last loaded. */
interface CloudConfigItem {
    fun getConfigFromFile(): String

    fun getConfigJson(): String
}
