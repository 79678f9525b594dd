/*
 * Registers a single dependency entry for UpdaterCache with the component system. It marks Context
 * and ModuleRegistry as required and hands construction to AbtComponentFactory.
 */
package com.renvozo.remote.abt.component

import android.content.Context
import androidx.annotation.Keep
import app.abt.cache.UpdaterCache
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency
import app.modules.ModuleRegistry

@Keep
class AbtRegistrar : Component {

  /**
   * Keep these required entries in step with the types that AbtComponentFactory reads from the
   * container.
   */
  override fun getComponents(): List<Dependency<*>> {
    return listOf(
        Dependency.builder(UpdaterCache::class.java)
            .add(Dependencies.required(Context::class.java))
            .add(Dependencies.required(ModuleRegistry::class.java))
            .factory(AbtComponentFactory)
            .build()
    )
  }
}
