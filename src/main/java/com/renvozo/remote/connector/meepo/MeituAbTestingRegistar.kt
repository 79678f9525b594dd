/*
 * Registers AbTestProvider with Context as its only required dependency and MeituAbTestingFactory
 * as its builder. This provides the type behind RemoteConfigRegistrar's optional AbTestProvider
 * entry.
 */
package com.renvozo.remote.connector.meepo

import android.content.Context
import androidx.annotation.Keep
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency
import app.abtest.AbTestProvider

@Keep
class MeituAbTestingRegistar : Component {
  override fun getComponents(): List<Dependency<*>> {
    return listOf(
        Dependency.builder(AbTestProvider::class.java)
            .add(Dependencies.required(Context::class.java))
            .factory(MeituAbTestingFactory)
            .build()
    )
  }
}
