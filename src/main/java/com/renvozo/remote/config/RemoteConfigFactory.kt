/*
 * Assembles RemoteConfigComponent from container lookups, using the dependencies that
 * RemoteConfigRegistrar declares.
 */
package com.renvozo.remote.config

import android.content.Context
import app.name.provider.NameSourceProvider
import remote.app.RemoteApp
import app.abt.cache.UpdaterCache
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import lib.sdk.remote.config.RemoteConfigComponent
import app.abtest.AbTestProvider
import lib.sdk.remote.iid.InstanceId
import java.util.concurrent.Executor

object RemoteConfigFactory : ComponentFactory<RemoteConfigComponent> {

  override fun create(container: ComponentContainer): RemoteConfigComponent {
    // Context, RemoteApp, Executor and the InstanceId's id are read directly. The "frc" entry of
    // the cache, the A/B test client and the name source are reached through safe calls, so a
    // lookup that yields null passes null into the constructor.
    return RemoteConfigComponent(
        container.get(Context::class.java),
        container.get(RemoteApp::class.java),
        container.get(Executor::class.java),
        container.get(InstanceId::class.java).id,
        container.get(UpdaterCache::class.java)?.get("frc"),
        container.get(AbTestProvider::class.java)?.client,
        container.get(NameSourceProvider::class.java)?.get()
    )
  }
}
