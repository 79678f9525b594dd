/*
 * Holds an app id and key, and toString labels them YYUDB.
 */
package app.credentials

data class AppCredentials(
    val appId: String,
    val appKey: String
) {
    override fun toString(): String = "YYUDB(appId=$appId, appKey=$appKey)"
}
