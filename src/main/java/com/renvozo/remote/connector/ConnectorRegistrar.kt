/*
 * Registers ModuleRegistry as a component that needs Context and Executor and is built by
 * ConnectorFactory. Changing these entries affects every registrar that depends on ModuleRegistry.
 */
package com.renvozo.remote.connector

import android.content.Context
import androidx.annotation.Keep
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency
import app.modules.ModuleRegistry
import java.util.concurrent.Executor

@Keep
class ConnectorRegistrar : Component {

  override fun getComponents(): List<Dependency<*>> {
    return listOf(
        Dependency.builder(ModuleRegistry::class.java)
            .add(Dependencies.required(Context::class.java))
            .add(Dependencies.required(Executor::class.java))
            .factory(ConnectorFactory)
            .build()
    )
  }
}
