/*
 * Creates the ModuleRegistry from the container's Context and Executor. AbtRegistrar requires this
 * registry, and RemoteConfigRegistrar lists it as optional.
 */
package com.renvozo.remote.connector

import android.content.Context
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import app.modules.ModuleRegistry
import java.util.concurrent.Executor

object ConnectorFactory : ComponentFactory<ModuleRegistry> {

  override fun create(container: ComponentContainer): ModuleRegistry {
    return ModuleRegistry(
            container.get(Context::class.java),
            container.get(Executor::class.java)
    )
  }
}
