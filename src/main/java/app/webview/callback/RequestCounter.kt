package app.webview.callback

import java.util.concurrent.atomic.AtomicInteger

/**
 * File-level shared counter starting at zero; atomic for concurrent increments.
 */
val counter = AtomicInteger(0)
