package com.renvozo.lib.videocache3.chain

import com.renvozo.lib.videocache3.http.HttpClientProvider

import l.a0

internal object HttpClientInitializer : () -> a0 {

    /**
     * Hands back whatever HttpClientProvider.create returns; this object keeps no client of its
     * own.
     */
    override fun invoke(): a0 = HttpClientProvider.create()
}
