/*
 * Declares how RemoteConfigComponent is built: four required dependencies, four optional ones,
 * RemoteConfigFactory as the builder, and eager creation.
 */
package com.renvozo.remote.config

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import app.name.provider.NameSourceProvider
import remote.app.RemoteApp
import app.abt.cache.UpdaterCache
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency
import lib.sdk.remote.config.RemoteConfigComponent
import app.modules.ModuleRegistry
import app.abtest.AbTestProvider
import lib.sdk.remote.iid.InstanceId
import java.util.concurrent.Executor

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY)
class RemoteConfigRegistrar : Component {
  /**
   * The optional entries match the nullable, safe-call lookups in RemoteConfigFactory. The
   * required ones are read there without null handling.
   */
  override fun getComponents(): List<Dependency<*>> {
    return listOf(
        Dependency.builder(RemoteConfigComponent::class.java)
            .add(Dependencies.required(Context::class.java))
            .add(Dependencies.required(RemoteApp::class.java))
            .add(Dependencies.required(InstanceId::class.java))
            .add(Dependencies.required(Executor::class.java))
            .add(Dependencies.optional(UpdaterCache::class.java))
            .add(Dependencies.optional(ModuleRegistry::class.java))
            .add(Dependencies.optional(AbTestProvider::class.java))
            .add(Dependencies.optional(NameSourceProvider::class.java))

            .factory(RemoteConfigFactory)
            .eager()
            .build()
    )
  }
}
