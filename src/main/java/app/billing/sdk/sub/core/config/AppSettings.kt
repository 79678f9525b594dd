/*
 * The subscription settings are process-wide values that any code can read, but only these setters
 * change them. Each one starts empty or false until it is set. Privacy control and the user access
 * token are not kept here; they are handed straight to SubRequest.
 */
package app.billing.sdk.sub.core.config

import com.renvozo.library.talnenix.core.api.SubRequest

/** The host app's settings for the subscription SDK, set through TalneNix's setters. */
object AppSettings {

    var channel = ""
        private set
    var expectedCountry = ""
        private set
    var expectedLanguage = ""
        private set
    var gid = ""
        private set
    var isSandbox = false
        private set

    fun setChannel(channel: String) {
        this.channel = channel
    }

    fun setExpectedCountry(country: String) {
        expectedCountry = country
    }

    fun setExpectedLanguage(language: String) {
        expectedLanguage = language
    }

    fun setGid(gid: String) {
        this.gid = gid
    }

    fun setIsSandbox(isSandbox: Boolean) {
        this.isSandbox = isSandbox
    }

    fun setPrivacyControl(privacyControl: Boolean) {
        SubRequest.setPrivacyControl(privacyControl)
    }

    fun setUserIdAccessToken(userIdAccessToken: String?) {
        SubRequest.setUserIdAccessToken(userIdAccessToken)
    }
}
