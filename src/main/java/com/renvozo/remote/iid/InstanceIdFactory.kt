/*
 * Constructs InstanceId from the container's Context and RemoteApp, matching the two required
 * entries in InstanceIdComponentRegistrar. RemoteConfigFactory then reads its id.
 */
package com.renvozo.remote.iid

import android.content.Context
import remote.app.RemoteApp
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import lib.sdk.remote.iid.InstanceId

object InstanceIdFactory : ComponentFactory<InstanceId> {

    override fun create(container: ComponentContainer): InstanceId {
        return InstanceId(
            container.get(Context::class.java),
            container.get(RemoteApp::class.java)
        )
    }
}
