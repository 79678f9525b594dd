/*
 * Reads and deletes byte blobs stored as files in one directory, each named by the SHA-1 hex of
 * its key. Entries older than two days by modification time are treated as absent. The constructor
 * makes sure the directory exists before any get or delete. get checks the file's age first,
 * deletes a stale file, and otherwise reads the whole file into memory.
 */
package g.p.s.p.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;

/**
 * 文件缓存类，做了简单的过期时间控制
 */
public class FileCacheStore implements CacheStore {
    public String cacheDir;

    /**
     * Creates the directory and its parents when missing, and throws IOException if creation fails
     * or the path exists as a non-directory.
     */
    public FileCacheStore(String filterdir) throws IOException {
        cacheDir = filterdir;
        File dir = new File(filterdir);
        if (dir.exists() == false) {
            if (dir.mkdirs() == false) throw new IOException("mkdir failed");
        } else {
            if (dir.isDirectory() == false) {
                throw new IOException("does not mkdir");
            }
        }
    }

    /**
     * 生成字符串的SHA-1十六进制摘要.
     *
     * @param string 要生成摘要的字符串
     * @return 十六进制摘要，失败时返回 null
     */
    public static String sha1Hex(String string) {
        try {
            MessageDigest sha1MessageDigest = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1MessageDigest.digest(string.getBytes());
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 过期时间为2天.
     *
     * @param file 传入文件
     * @return 返回文件是否过期
     */
    public final boolean isExpired(final File file) {
        // Two days is 172,800,000 ms, which still fits in an int before it widens to long.
        final long delay = 2 * 24 * 60 * 60 * 1000;
        final long now = new Date().getTime();
        final long lastModify = file.lastModified();
        return (lastModify + delay) < now;
    }

    @Override
    public void delete(String key) {
        File file = new File(cacheDir, sha1Hex(key));
        file.delete();
    }

    @Override
    public byte[] get(String key) {
        int readLen = 0;
        byte bytes[] = null;
        FileInputStream is = null;
        File file = new File(cacheDir, sha1Hex(key));
        try {
            // A missing file reports lastModified 0, so it counts as expired and get returns null
            // without reading.
            if (isExpired(file)) {
                file.delete();
                return null;
            }
            bytes = new byte[(int) file.length()];
            is = new FileInputStream(file);
            readLen = is.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // readLen stays 0 when reading threw, and a zero-length file reads 0 bytes, so both cases
        // give null.
        if (readLen == 0) {
            return null;
        }
        return bytes;
    }
}
