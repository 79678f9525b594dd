package dns.cache

import java.net.InetAddress
import l.s

/**
 * System dns解析实现
 */
internal class SystemDnsResolver : DnsResolver {

    override fun resolve(host: String): MutableList<InetAddress> {
        // Any Throwable yields an empty list, so no exception ever reaches callers.
        return try {
            s.a.a(host)
        } catch (e: Throwable) {
            if (DnsLogger.isDebugEnable) {
                DnsLogger.warn("Systemdns lookup fail.I catch the exception:")
                e.printStackTrace()
            }
            mutableListOf()
        }
    }
}
