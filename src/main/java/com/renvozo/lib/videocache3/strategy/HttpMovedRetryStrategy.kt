package com.renvozo.lib.videocache3.strategy

/** Handling of HTTP 301/302 from the origin: retry over https, or follow Location. */
enum class HttpMovedRetryStrategy { REPLACE_HTTPS, FOLLOW_HTTP_DIRECT }
