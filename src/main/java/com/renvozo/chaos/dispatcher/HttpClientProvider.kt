/*
 * Singleton function object that returns the result of HttpClientFactory.newClient() each time it
 * is invoked.
 */
package com.renvozo.chaos.dispatcher

import l.a0
import sdk.network.http.client.HttpClientFactory

object HttpClientProvider : () -> a0 {
    override fun invoke(): a0 {
        return HttpClientFactory.newClient()
    }
}
