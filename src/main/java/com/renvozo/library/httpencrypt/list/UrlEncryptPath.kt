/*
 * One rule, matched by exact path and HTTP method, with the fields to encrypt.
 */
package com.renvozo.library.httpencrypt.list

import androidx.annotation.Keep

@Keep
class UrlEncryptPath(
    path: String,
    method: String,
    fields: UrlEncryptField
) {
    val path = path
    val method = method
    val fields = fields
}
