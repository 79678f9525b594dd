/*
 * Builds cache keys for files as the prefix joined by an underscore to an MD5 hex digest. Two
 * digests are offered. One covers the file's absolute path, modification time and length and never
 * reads the content; the other covers the full content. generateKey picks between them by
 * PuffConfig.logEnabled. Both digest helpers return null for anything that is not a regular file
 * or when hashing fails.
 */
package g.p.s.p.cache;

import android.text.TextUtils;

import com.renvozo.puff.PuffConfig;

import app.puff.upload.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * based on hash of files to identify files
 */
public class FileHashKeyGenerator implements KeyGenerator {
    public final String prefix;

    public FileHashKeyGenerator(String prefix) {
        this.prefix = prefix;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input yields null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }


        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);

            // toHexString drops the leading zero, so 0x05 would be "5"; padding keeps every byte
            // at two characters.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public static String fileStatMd5(File file) {
        if (!file.isFile()) return null;

        MessageDigest md5;

        try {
            md5 = MessageDigest.getInstance("MD5");

            // Example key string: "/data/a.jpg/12345/2048"; touching or resizing the file changes
            // the digest even when the content is identical.
            String keyString = new StringBuilder()
                    .append(file.getAbsolutePath())
                    .append("/")
                    .append(file.lastModified())
                    .append("/")
                    .append(file.length())
                    .toString();

            byte[] tmpBuffer = keyString.getBytes();
            md5.update(tmpBuffer, 0, tmpBuffer.length);
            Logger2.debugFormat("gen keyStr[%s]", keyString);
        } catch (Exception e) {
            Logger2.printError(e);
            return null;
        }

        String digestStr = toHex(md5.digest());
        Logger2.debugFormat("gen digestStr[%s]", digestStr);
        return digestStr;
    }

    public static String fileContentMd5(File file) {
        if (!file.isFile()) return null;

        int len = 0;
        byte[] tmpBuffer = new byte[1024];
        MessageDigest md5;
        FileInputStream in = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so large files are hashed without being loaded whole.
            while ((len = in.read(tmpBuffer, 0, 1024)) != -1) {
                md5.update(tmpBuffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Logger2.printError(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        return toHex(md5.digest());
    }

    public static String oldGenKey(File file, String key) {
        String hashKey = fileContentMd5(file);
        if (!TextUtils.isEmpty(hashKey)) {
            // Only the first 10 hex characters of the 32-character digest are kept; a null digest
            // is left as is and formats as "null".
            hashKey = hashKey.substring(0, 10);
        }

        String result = String.format("%s_%s", key, hashKey);
        Logger2.debugFormat("oldGen(), md5： [%s]", hashKey);

        return result;
    }

    @Override
    public String generateKey(String key, File file) {
        String hashKey;

        // The stat digest keeps all 32 characters while the content digest is cut to 10, so the
        // two modes give keys of different shape for the same file.
        if (PuffConfig.logEnabled) {
            hashKey = fileStatMd5(file);
            Logger2.debugFormat("================= md5 new ================ ： [%s]", hashKey);
        } else {
            hashKey = fileContentMd5(file);
            if (!TextUtils.isEmpty(hashKey)) {
                hashKey = hashKey.substring(0, 10);
            }
            Logger2.debugFormat("****************** md5 old ****************** ： [%s]", hashKey);
        }

        // The key argument only appears in the log below; the result depends on prefix and the
        // file alone, e.g. prefix "img" with hash "0123456789" gives "img_0123456789".
        hashKey = String.format("%s_%s", prefix, hashKey);
        Logger2.debugFormat("gen key[%s], file[%s], hashkey[%s]", key, file.getAbsolutePath(), hashKey);

        return hashKey;

    }

    public String getPrefix() {
        return prefix;
    }
}
