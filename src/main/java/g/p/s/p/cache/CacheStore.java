package g.p.s.p.cache;

/**
 * 缓存存储.
 */
public interface CacheStore {
    /**
     * 删除缓存.
     *
     * @param key 要删除的缓存
     */
    void delete(String key);

    /**
     * 根据key获取数据.
     *
     * @param key 缓存的key
     * @return 返回数据
     */
    byte[] get(String key);
}
