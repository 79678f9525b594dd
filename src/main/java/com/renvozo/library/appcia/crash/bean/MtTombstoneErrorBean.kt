/*
 * Collects, in insertion order, the error messages met while parsing a tombstone, plus a key
 * constant for labelling them.
 */
package com.renvozo.library.appcia.crash.bean

import androidx.annotation.Keep
import java.util.LinkedList

/**
 * @why: tombstone解析过程中遇到的错误
 *
 */
@Keep
class MtTombstoneErrorBean {
    var list = LinkedList<String>()

    companion object {
        const val KEY_TOMBSTONE_ERROR = "tomb_err"
    }
}
