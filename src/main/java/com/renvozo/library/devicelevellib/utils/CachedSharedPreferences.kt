/*
 * Provides one process-wide instance that reads integers from the app's default SharedPreferences
 * and keeps those written through it in an in-memory map. Reads consult the map first and fall
 * back to the stored preferences. Both accessors are synchronized on the instance.
 */
package com.renvozo.library.devicelevellib.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * 带缓存的SharedPreferences
 */
class CachedSharedPreferences private constructor(context: Context) {

    companion object InstanceProvider {
        @Volatile
        private var instance: CachedSharedPreferences? = null

        fun getInstance(context: Context): CachedSharedPreferences {
            // Double-checked locking: the volatile field lets later calls skip the lock, and the
            // inner null check stops two racing threads from each creating an instance.
            if (instance == null) {
                synchronized(InstanceProvider::class.java) {
                    if (instance == null) {
                        instance =
                            CachedSharedPreferences(context)
                        return instance!!
                    }
                }
            }
            return instance!!
        }
    }


    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    private val cache: HashMap<String, Any> by lazy { HashMap<String, Any>() }

    @Synchronized
    fun getInt(key: String, defaultValue: Int): Int {
        // Only values stored by putInt2 on this instance are in the map, so other keys are read
        // from preferences on every call.
        cache[key].let {
            return if (it is Int)
                it
            else
                preferences.getInt(key, defaultValue)
        }
    }

    @Synchronized
    fun putInt2(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
        cache[key] = value
    }

}
