/*
 * IOException carrying a message; inside this package its name hides Kotlin's built-in
 * IllegalArgumentException.
 */
package com.renvozo.webview.protocol.proxy

import java.io.IOException

class IllegalArgumentException(message: String): IOException(message)
