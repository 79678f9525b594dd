/*
 * Gives one lazily created Gson instance shared by the slice pool code.
 */
package com.renvozo.lib.videocache3.cache

import com.google.gson.Gson

object GsonFactory {
    @JvmStatic
    val gson: Gson by lazy {
        Gson()
    }
}
