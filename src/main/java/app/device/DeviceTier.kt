package app.device

import android.content.Context
import java.util.Locale

/**
 * The device's language as the numeric type that the web pages, the platform code and the VIP
 * price texts use: 1 zh-Hans, 2 zh-Hant, 4 ko, 5 ja, 6 th, 7 id, 8 vi, 9 hi, 10 en and any other.
 */
class DeviceTier private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    companion object {
        private val instance = DeviceTier()

        @JvmStatic
        fun getInstance(): DeviceTier = instance

        @JvmStatic
        fun getLanguageType(): Int {
            val locale = instance.context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
            return when (locale.language) {
                "zh" -> if (locale.country == "CN" || locale.script == "Hans") 1 else 2
                "ko" -> 4
                "ja" -> 5
                "th" -> 6
                "in", "id" -> 7
                "vi" -> 8
                "hi" -> 9
                else -> 10
            }
        }
    }
}
