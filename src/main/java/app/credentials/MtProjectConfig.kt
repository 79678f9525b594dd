package app.credentials

/** The app's YY third-party source and key, read from the manifest's meta-data. */
data class MtProjectConfig(
    val source: String,
    val appKey: String
)
