/*
 * Mutable holder for one Java leak, with the reference path flattened into one string.
 */
package com.renvozo.library.appcia.crash.bean

import androidx.annotation.Keep

@Keep
class MtJavaLeakBean {
    var gcRoot: String = ""
    var instanceCount: Int = -1
    var leakReason: String = ""
    var path: String = ""
}
