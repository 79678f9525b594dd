package com.renvozo.lib.videocache3.main

/** Kind of content a proxy server serves; one server per kind and cache directory. */
enum class ProxyType { VIDEO }
