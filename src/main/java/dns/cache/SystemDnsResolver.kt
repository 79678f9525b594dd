/*
 * Resolves a host through OkHttp's system DNS and turns every failure, including
 * UnknownHostException, into an empty list, so callers must treat an empty result as a failed
 * lookup.
 */
package dns.cache

import java.net.InetAddress
import okhttp3.Dns

/**
 * System dns解析实现
 */
internal class SystemDnsResolver : DnsResolver {

    override fun resolve(host: String): MutableList<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(host).toMutableList()
        } catch (e: Throwable) {
            // The stack trace is printed only in debug mode.
            if (DnsLogger.isDebugEnable) {
                DnsLogger.warn("Systemdns lookup fail.I catch the exception:")
                e.printStackTrace()
            }
            mutableListOf()
        }
    }
}
