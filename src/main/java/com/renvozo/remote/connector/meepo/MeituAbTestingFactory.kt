/*
 * Builds the AbTestProvider component from the container's Context. RemoteConfigFactory later
 * reads its client as an optional argument.
 */
package com.renvozo.remote.connector.meepo

import android.content.Context
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import app.abtest.AbTestProvider

object MeituAbTestingFactory : ComponentFactory<AbTestProvider> {
  override fun create(container: ComponentContainer): AbTestProvider {
    return AbTestProvider(container.get(Context::class.java))
  }
}
