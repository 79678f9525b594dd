/*
 * Pairs resolved addresses with an expiry time and compares instances by both values. Both fields
 * are mutable, so changing one alters hashCode while the instance sits in a hashed collection.
 */
package dns.cache

import java.net.InetAddress

internal class DNSCache(
    var expireTime: Long,
    var ip: ArrayList<InetAddress>
) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is DNSCache && expireTime == other.expireTime && ip == other.ip
        }
    }

    override fun hashCode(): Int {
        var result = expireTime.hashCode()
        result = 31 * result + ip.hashCode()
        return result
    }

    override fun toString(): String {
        return "DNSCache(expireTime=$expireTime, ip=$ip)"
    }
}
