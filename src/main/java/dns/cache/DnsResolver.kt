package dns.cache

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * dns解析接口
 */
internal interface DnsResolver {

    /**
     * 调用dns解析接口，解析指定host
     * @param host String
     * @return MutableList<InetAddress>
     */
    @Throws(UnknownHostException::class)
    fun resolve(host: String): MutableList<InetAddress>
}
