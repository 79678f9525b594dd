/*
 * Function object that delegates each invocation to the supplied ContextProvider's
 * createPlaceholder.
 */
package com.renvozo.chaos.dispatcher

import app.cache.callback.ContextProvider
import app.cache.extra.Placeholder

class PlaceholderProvider(private val contextProvider: ContextProvider) : () -> Placeholder {

    override fun invoke(): Placeholder {
        return contextProvider.createPlaceholder()
    }
}
