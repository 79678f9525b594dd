/*
 * Permission request mapped by Gson: a type name and an optional boolean status.
 */
package com.renvozo.webview.protocol.permission

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

class PermissionRequestParams : UnProguard {
    @SerializedName("type")
    var type: String = ""

    @SerializedName("status")
    var status: Boolean? = null
}
