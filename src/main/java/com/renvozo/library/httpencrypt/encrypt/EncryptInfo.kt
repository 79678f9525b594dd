/*
 * JSON payload that pairs a version and a wrapped key with the fields of one encrypted path.
 */
package com.renvozo.library.httpencrypt.encrypt

import androidx.annotation.Keep
import com.renvozo.library.httpencrypt.list.UrlEncryptField

@Keep
class EncryptInfo(
    version: String,
    key: String,
    fields: UrlEncryptField
) {
    val version = version
    val key = key
    val fields = fields
}
