/*
 * A Gson-serialized key/value entry within a scope, with a lifetime and timestamps.
 */
package com.renvozo.webview.core

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

class LocalStorage : UnProguard {
    @SerializedName("scope")
    var scope: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("value")
    var value = ""

    @SerializedName("age")
    var age: Int = (60 * 60 * 24 * 30)

    @SerializedName("createdDate")
    var createdDate: Long = System.currentTimeMillis()

    @SerializedName("expiredDate")
    var expiredDate: Long = 0

    @SerializedName("updatedDate")
    var updatedDate: Long = System.currentTimeMillis()

    @SerializedName("updateBy")
    var updateBy: String = ""
}
