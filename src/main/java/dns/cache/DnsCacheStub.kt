/*
 * Exposes one getter, getExpireTime, which throws NullPointerException on every call.
 */
package dns.cache

class DnsCacheStub {
    fun getExpireTime(): Long {
        throw NullPointerException()
    }
}
