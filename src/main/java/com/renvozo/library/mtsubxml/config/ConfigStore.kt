package com.renvozo.library.mtsubxml.config

import com.renvozo.library.mtsubxml.TalneNixXml
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What TalneNixXml registered: the window configs (under the current key, or a scene key followed
 * by the app id), their window callbacks, the scene keys and their theme styles, and the flags
 * that let the scheme protocol and the server config fetch start only once.
 */
object ConfigStore {

    /** The key of the window config registered without a scene key. */
    private const val CURRENT_KEY = "talnenix_default"

    private val xmlConfigs = ConcurrentHashMap<String, Any>()
    private val vipWindowCallbacks = ConcurrentHashMap<String, TalneNixXml.VipWindowCallback>()
    private val windowVersions = ConcurrentHashMap<String, Any>()
    private val pendingKeys = CopyOnWriteArrayList<String>()
    private val loading = AtomicBoolean(false)
    private val requested = AtomicBoolean(false)

    @JvmStatic
    val instance: ConfigStore
        get() = this

    @JvmStatic
    fun getCurrentKey(): String = CURRENT_KEY

    /** Window configs (TalneNixWindowConfigForServe) by key. */
    @JvmStatic
    fun getXmlConfigs(): MutableMap<String, Any> = xmlConfigs

    @JvmStatic
    fun getVipWindowCallbacks(): MutableMap<String, TalneNixXml.VipWindowCallback> = vipWindowCallbacks

    /** Theme styles by scene key or theme key. */
    @JvmStatic
    fun getWindowVersions(): MutableMap<String, Any> = windowVersions

    /** The scene keys registered so far, in order. */
    @JvmStatic
    fun getPendingKeys(): MutableList<String> = pendingKeys

    @JvmStatic
    fun getLoading(): AtomicBoolean = loading

    @JvmStatic
    fun getRequested(): AtomicBoolean = requested

    /** True once a window config has been registered. */
    @JvmStatic
    fun isInitialized(): Boolean = xmlConfigs.isNotEmpty()
}
