/*
 * Three video quality levels, listed from lowest to highest.
 */
package com.renvozo.webview.protocol.video

enum class Quality {
    LOW,
    MEDIUM,
    HIGH
}
