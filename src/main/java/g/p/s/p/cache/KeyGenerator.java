package g.p.s.p.cache;

import java.io.File;

/**
 * convert a file into a digest to produce a shared identifier.
 */
public interface KeyGenerator {
    /**
     * 根据参数生成相应 cacheKey
     *
     * @param key  预定义的 key
     * @param file 内容文件
     * @return 对应的 cacheKey
     */
    String generateKey(String key, File file);
}
