/*
 * Builds the UpdaterCache component from the container, passing the Context and the ModuleRegistry
 * that AbtRegistrar marks as required, in that constructor order.
 */
package com.renvozo.remote.abt.component

import android.content.Context
import app.abt.cache.UpdaterCache
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import app.modules.ModuleRegistry

object AbtComponentFactory : ComponentFactory<UpdaterCache> {

  override fun create(container: ComponentContainer): UpdaterCache {
    return UpdaterCache(
        container.get(Context::class.java),
        container.get(ModuleRegistry::class.java)
    )
  }
}
