/*
 * Upload options mapped by Gson and read by TaskCallback: the file path, an optional follow-up
 * request (url, method, headers, form fields), a timeout in milliseconds and a progress interval.
 */
package com.renvozo.webview.protocol.network

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard
import java.io.File

class UploadFileParams : UnProguard{
    @SerializedName("taskId")
    var taskId = ""

    @SerializedName("appKey")
    var appKey = ""

    @SerializedName("type")
    var type = "video"

    @SerializedName("extension")
    var extension: String = ""
        get() = field.ifEmpty { File(filePath).extension.ifEmpty { "" } }
        set(value) {
            field = value
        }

    @SerializedName("filePath")
    var filePath = ""

    @SerializedName("url")
    var url: String? = ""

    @SerializedName("method")
    var method = "POST"

    @SerializedName("header")
    var header: HashMap<String, String?>? = null

    @SerializedName("formData")
    var formData: HashMap<String, String?>? = null

    @SerializedName("timeout")
    var timeout: Long = 0

    @SerializedName("timeInterval")
    val timeInterval = 200

    /**
     * Joins the four values with no separator.
     */
    val key get() = "$appKey$filePath$type$extension"
}
