/*
 * Mutable data class with status, optional data and from fields, marked as UnProguard.
 */
package com.renvozo.camera.bean

import com.renvozo.webview.utils.UnProguard

data class DataResultBean(
    var status: Int,
    var data: String?, //返回的数据
    var from: Int,
) : UnProguard
