/*
 * Registers a NameSourceProvider component that requires only Context and is built by
 * EvaChannelFactory. RemoteConfigFactory reads this provider as an optional source for
 * RemoteConfigComponent.
 */
package com.renvozo.remote.connector.channel.impl

import android.content.Context
import androidx.annotation.Keep
import app.name.provider.NameSourceProvider
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency

@Keep
class EvaChannelComponentRegistrar : Component {
  override fun getComponents(): List<Dependency<*>> {
    return listOf(
            Dependency.builder(NameSourceProvider::class.java)
                    .add(Dependencies.required(Context::class.java))
                    .factory(EvaChannelFactory)
                    .build()
    )
  }
}
