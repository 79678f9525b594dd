/*
 * Resolves host names to address lists for a process-wide resolver and caches each result with an
 * expiry time. The cache is used only once a config is present. With a config, getAddresses serves
 * cached entries first, and an expired entry is still returned while a refresh runs on a
 * background pool. New results come from systemDecode or decodeHost, which both write the cache.
 * Address lists are reordered by sortAddresses so that one IP family comes before the other.
 */
package com.renvozo.library.dns

import dns.cache.DNSCache
import dns.cache.DnsCacheStub
import dns.cache.DnsResolver
import dns.cache.SystemDnsResolver
import app.dns.DnsLog
import app.dns.IpUtils
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class FastDns private constructor() {


    companion object InstanceProvider {
        @Volatile
        private var instance: FastDns? = null

        /**
         * 获取单例
         */
        @JvmStatic
        fun getShared(): FastDns {
            // Double-checked locking on the class object, with the volatile field, ensures only
            // one instance is published.
            if (instance == null) {
                synchronized(FastDns::class.java) {
                    if (instance == null) {
                        instance = FastDns()
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Chooses the order used by sortAddresses: IPv6 first when true, IPv4 first otherwise.
     */
    private var preferIpv6 = false

    /**
     * While this is null, getAddresses skips caching entirely and asks the system resolver on
     * every call.
     */
    private var config: DnsCacheStub? = null

    private val dnsCache: ConcurrentHashMap<String, DNSCache> = ConcurrentHashMap()

    private val systemResolver: SystemDnsResolver = SystemDnsResolver()

    private var resolvers: Array<DnsResolver> = arrayOf(systemResolver)

    private val lock = Any()

    private fun getCacheTtl(): Long {
        // Without a config, entries live for 501 * 1000 = 501000 milliseconds.
        return config?.getExpireTime() ?: (501 * 1000).toLong()
    }


    /**
     * Uses only the system resolver. An empty result removes any cached entry, so the next lookup
     * resolves again instead of reusing an empty list.
     */
    private fun systemDecode(host: String): ArrayList<InetAddress> {
        val data = ArrayList<InetAddress>().apply {
            addAll(sortAddresses(systemResolver.resolve(host)))
        }
        if (DnsLog.enabled) {
            DnsLog.debug("systemDecode [$host] : $data")
        }
        if (data.isNotEmpty()) {
            dnsCache.put(host, DNSCache(System.currentTimeMillis() + getCacheTtl(), data))
        } else {
            dnsCache.remove(host)
        }
        return data
    }

    /**
     * Tries each resolver in array order and keeps the first non-empty answer. The lock is held
     * for the whole resolution. Java monitors are reentrant, so calling this from getAddresses
     * while it already holds the lock does not deadlock.
     */
    private fun decodeHost(host: String): ArrayList<InetAddress> {
        val data = ArrayList<InetAddress>()
        synchronized(lock) {
            if (DnsLog.enabled) {
                DnsLog.debug("decode [$host] begin ...")
            }
            for (dnsResolver: DnsResolver in resolvers) {
                val addresses = dnsResolver.resolve(host)
                if (addresses.isNotEmpty()) {
                    data.addAll(sortAddresses(addresses))
                    break
                }
            }
            if (DnsLog.enabled) {
                DnsLog.debug("getIPByDomain [$host] new result.$data")
            }
            if (data.isNotEmpty()) {
                dnsCache.put(host, DNSCache(System.currentTimeMillis() + getCacheTtl(), data))
            } else {
                dnsCache.remove(host)
            }
        }
        return data
    }

    /**
     * Example: with preferIpv6 false, the list [v6 A, v4 B, v4 C] becomes [B, C, A]. A one-element
     * list skips the split and is copied unchanged by the fallback below.
     */
    private fun sortAddresses(list: List<InetAddress>): ArrayList<InetAddress> {
        val resultAddressList: ArrayList<InetAddress> = ArrayList()
        if (list.isNotEmpty()) {
            if (list.size > 1) {
                val ipv4AddressList = ArrayList<InetAddress>()
                val ipv6AddressList = ArrayList<InetAddress>()
                for (inetAddress in list) {
                    val host = inetAddress.hostAddress
                    if (IpUtils.isIpv6(host)) {
                        ipv6AddressList.add(inetAddress)
                    } else if (!host.isNullOrEmpty()) {
                        ipv4AddressList.add(inetAddress)
                    }
                }
                if (preferIpv6) {
                    if (!ipv6AddressList.isEmpty()) {
                        resultAddressList.addAll(ipv6AddressList)
                    }
                    if (!ipv4AddressList.isEmpty()) {
                        resultAddressList.addAll(ipv4AddressList)
                    }
                } else {
                    if (!ipv4AddressList.isEmpty()) {
                        resultAddressList.addAll(ipv4AddressList)
                    }
                    if (!ipv6AddressList.isEmpty()) {
                        resultAddressList.addAll(ipv6AddressList)
                    }
                }
            }
            if (resultAddressList.isEmpty()) {
                resultAddressList.addAll(list)
            }
        }
        return resultAddressList
    }

    /**
     * Runs background refreshes. Because the queue is unbounded, ThreadPoolExecutor queues tasks
     * behind its single core thread rather than starting extra threads.
     */
    private val compileHostThreadPool: ExecutorService by lazy {
        ThreadPoolExecutor(
            1,
            4,
            60,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ThreadPoolExecutor.DiscardPolicy()
        )
    }

    /**
     * 获取域名对应的地址，有缓存时优先返回缓存，过期后在后台重新解析
     * @param domain 需要解析的域名
     */
    fun getAddresses(domain: String): List<InetAddress> {
        // Without a config, the lookup is neither read from nor stored in the cache.
        if (config == null) {
            return systemResolver.resolve(domain)
        }
        synchronized(lock) {
            val cacheEntry = dnsCache[domain]
            if (DnsLog.enabled) {
                DnsLog.debug("getIPByDomain [$domain] begin -> dnsCache:$cacheEntry ")
            }
            // A literal IPv4 or IPv6 address is served from the cache whenever an entry exists,
            // with no expiry check, and otherwise goes through systemDecode.
            if (IpUtils.isIpv4(domain)) {
                return if (cacheEntry != null && cacheEntry.ip.isNotEmpty()) {
                    if (DnsLog.enabled) {
                        DnsLog.debug("getIPByDomain [$domain] : IPV4 -> return cache ${cacheEntry.ip}")
                    }
                    cacheEntry.ip
                } else {
                    systemDecode(domain)
                }
            }
            if (IpUtils.isIpv6(domain)) {
                return if (cacheEntry != null && cacheEntry.ip.isNotEmpty()) {
                    if (DnsLog.enabled) {
                        DnsLog.debug("getIPByDomain [$domain] : IPV6 -> return cache. ${cacheEntry.ip}")
                    }
                    cacheEntry.ip
                } else {
                    systemDecode(domain)
                }
            }
            // An existing entry is returned at once even when it has expired, and the refresh
            // happens asynchronously. Until the refresh replaces the entry, each call that sees it
            // expired queues another refresh.
            return if (cacheEntry != null && cacheEntry.ip.isNotEmpty()) {
                var needCompleteCache = false
                if (System.currentTimeMillis() > cacheEntry.expireTime) {
                    if (DnsLog.enabled) {
                        DnsLog.warn("[$domain] was expired.")
                    }
                    needCompleteCache = true
                }
                if (cacheEntry.ip.isEmpty()) {
                    needCompleteCache = true
                }
                if (needCompleteCache) {
                    // The task is queued while this thread holds the lock, so decodeHost in the
                    // pool waits until getAddresses returns.
                    compileHostThreadPool.execute {
                        decodeHost(domain)
                    }
                }
                if (DnsLog.enabled) {
                    DnsLog.warn("getIPByDomain as Cache => [$domain] ip=${cacheEntry.ip} ")
                }
                cacheEntry.ip
            } else {
                // With no usable entry, the caller blocks on a synchronous resolution through the
                // resolver chain.
                decodeHost(domain)
            }
        }
    }

}
