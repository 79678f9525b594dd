/*
 * Builds structured log records for the account code and hands them to a reporter fetched from
 * MeltaZa. The static report call packs the SDK version, scene, field, path, message and level
 * into one JSON object and forwards it with the fixed LOG_TAG. The three string helpers shape
 * messages for it. Subclasses supply the abstract report that receives the level, tag and data.
 */
package com.renvozo.library.account.open

import account.api.MeltaZa
import androidx.annotation.Keep
import org.json.JSONObject
import java.io.PrintWriter
import java.io.StringWriter

@Keep
abstract class AccountLogReport {
    companion object {
        @JvmField
        val LOG_TAG = "MTAccount"

        private const val KEY_ACCOUNT_SDK_VERSION = "account_version"
        private const val KEY_SENSE = "sense"
        private const val KEY_FIELD = "field"
        private const val KEY_PATH = "path"
        private const val KEY_LOG = "content"
        private const val KEY_LEVEL = "level"

        /**
         * Renders the stack trace into memory; a null throwable prints nothing, so the result is
         * an empty string.
         */
        @JvmStatic
        fun convert2String(throwable: Throwable?): String {
            val writer = StringWriter()
            throwable?.printStackTrace(PrintWriter(writer))
            return writer.buffer.toString()
        }

        @JvmStatic
        fun fromJsonError(text: String): String {
            return "fromJson error:$text"
        }

        @JvmStatic
        fun httpCodeError(code: Int): String {
            return "http code is not 200:$code"
        }

        /**
         * Reads MeltaZa.getLogReport() on every call, so the reporter used is whichever one is
         * returned at that moment. The level is sent both inside the JSON and as a separate
         * argument.
         */
        @JvmStatic
        fun report(
            level: Level,
            sense: Sense,
            field: Field,
            path: String,
            log: String
        ) {
            val jsonObject = JSONObject()
            jsonObject.put(KEY_ACCOUNT_SDK_VERSION, MeltaZa.getSdkVersion())
            jsonObject.put(KEY_SENSE, sense.value)
            jsonObject.put(KEY_FIELD, field.value)
            jsonObject.put(KEY_PATH, path)
            jsonObject.put(KEY_LOG, log)
            jsonObject.put(KEY_LEVEL, level.value)
            MeltaZa.getLogReport().report(level, LOG_TAG, jsonObject)
        }
    }

    abstract fun report(
        level: Level,
        tag: String,
        data: JSONObject
    )

    enum class Level(val value: String) {
        D("D"),
        I("I"),
        W("W"),
        E("E"),
    }

    enum class Sense(val value: String) {
        LOGIN("login"),
        REGISTER("register"),
        VERIFY("verify"),
        INVALID_DATA("gson_opt"),
        QUICK_LOGIN("quick_login"),
        ACCOUNT_MANAGER("account_manager"),
        WEB_VIEW("web_view"),
        REFRESH_TOKEN("refresh_token"),
    }

    enum class Field(val value: String) {
        ERROR_INFO("error_info"),
        ARGS_VALUE("args_value"),
        DEBUG_INFO("debug_info")
    }
}
