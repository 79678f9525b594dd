/*
 * Declares the InstanceId component, which needs Context and RemoteApp and is built by
 * InstanceIdFactory. RemoteConfigFactory requires it to obtain the id string.
 */
package com.renvozo.remote.iid

import android.content.Context
import androidx.annotation.Keep
import remote.app.RemoteApp
import lib.sdk.remote.components.Component
import lib.sdk.remote.components.Dependencies
import lib.sdk.remote.components.Dependency
import lib.sdk.remote.iid.InstanceId

@Keep
class InstanceIdComponentRegistrar : Component {
    override fun getComponents(): List<Dependency<*>> {
        val builder = Dependency.builder(InstanceId::class.java)
            .add(Dependencies.required(Context::class.java))
            .add(Dependencies.required(RemoteApp::class.java))
            .factory(InstanceIdFactory)
            .eagerInDefaultApp()
        // The builder is held in a local and finished here, giving the same one-entry list as the
        // other registrars.
        return listOf(builder.build())
    }
}
