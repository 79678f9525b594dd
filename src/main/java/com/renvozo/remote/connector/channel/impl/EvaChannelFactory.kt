/*
 * Supplies the NameSourceProvider component by wrapping the container's Context in a
 * NameSourceHolder.
 */
package com.renvozo.remote.connector.channel.impl

import android.content.Context
import app.name.provider.NameSourceProvider
import lib.sdk.remote.components.ComponentContainer
import lib.sdk.remote.components.ComponentFactory
import app.context.name.NameSourceHolder

object EvaChannelFactory : ComponentFactory<NameSourceProvider> {
  /**
   * The return type is narrowed to NameSourceHolder, which Kotlin allows only because it is a
   * subtype of NameSourceProvider.
   */
  override fun create(container: ComponentContainer): NameSourceHolder {
    val context = container.get(Context::class.java)
    return NameSourceHolder(context)
  }
}
