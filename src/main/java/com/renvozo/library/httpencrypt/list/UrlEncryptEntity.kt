/*
 * Encryption rules for one host: the paths to encrypt, and whether plain http requests on that
 * host qualify.
 */
package com.renvozo.library.httpencrypt.list

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class UrlEncryptEntity(
    host: String,
    enableHttp: Boolean,
    paths: Array<UrlEncryptPath>?
) {
    val host = host

    @SerializedName("enable_http")
    val enableHttp = enableHttp
    val paths = paths
}
