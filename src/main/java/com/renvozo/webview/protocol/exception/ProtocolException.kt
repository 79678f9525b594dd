/*
 * Exception that carries a numeric code alongside its message text.
 */
package com.renvozo.webview.protocol.exception

class ProtocolException(val code: Int, message: String) : Exception(message)
