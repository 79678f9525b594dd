package com.renvozo.library.talnenix.ac

/**
 * The subscription server's hosts by environment code (ONLINE 0, PRE 1, BETA 2, DEV 3). The hosts
 * come from the app's environment setting, the system property dalvovia.server; without it there is
 * no host and calls fail as network errors.
 */
object ACValue {

    private fun host(): String = System.getProperty("dalvovia.server").orEmpty()

    @JvmStatic
    fun getBaseUrl(envType: Int): String = host() + "/subscription"

    /** The subscription web pages (recharge, agreements). */
    @JvmStatic
    fun getWebBaseUrl(envType: Int): String = host() + "/subscription-web"

    @JvmStatic
    fun getConfigBaseUrl(envType: Int): String = host() + "/subscription-config"
}
