/*
 * Creates a fresh, empty insertion-ordered String-to-Int map with initial capacity 4 on each call.
 */
package com.renvozo.lib.videocache3.dispatch

import java.util.LinkedHashMap

internal object HostErrorCountMapInitializer : () -> LinkedHashMap<String, Int> {

    override fun invoke(): LinkedHashMap<String, Int> = LinkedHashMap(4)
}
