/*
 * Byte helpers for the AB-testing SDK. File reads and writes report failure as null or false
 * instead of throwing, hex goes through HexUtils, and integers are packed in either byte order.
 */
package ab.testing.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import app.device.info.HexUtils;

/**
 * Bytes for the AB-testing SDK: its files, hex, and the big/little-endian integers of its binary
 * protocol.
 */
public final class FileIo {
    private FileIo() {
    }

    /** Null when the file is missing or unreadable. */
    public static byte[] readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] read(File file) {
        return readFile(file);
    }

    public static boolean writeFile(byte[] data, File file) {
        if (data == null || file == null) {
            return false;
        }
        // FileOutputStream without append truncates the file, so the file ends up holding exactly
        // data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean write(byte[] data, File file) {
        return writeFile(data, file);
    }

    public static byte[] hexToBytes(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] data, boolean upperCase) {
        String hex = HexUtils.encodeHex(data);
        return upperCase ? hex.toUpperCase() : hex;
    }

    /** 1 to 4 bytes as an unsigned integer. */
    public static int bytesToInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are folded in most significant first. For example, {0x01, 0x02} gives 0x0102 =
            // 258 big-endian and 0x0201 = 513 little-endian. An empty array gives 0, four bytes
            // with the top bit set come out negative, and past four bytes the earliest ones are
            // shifted out.
            int b = bytes[bigEndian ? i : bytes.length - 1 - i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i holds bits 8i to 8i+7 and is placed at index 3-i for big-endian, so 258
            // becomes {0, 0, 1, 2} big-endian and {2, 1, 0, 0} little-endian.
            out[bigEndian ? 3 - i : i] = (byte) (value >>> (8 * i));
        }
        return out;
    }

    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            // Null parts count as empty and are skipped both in the length sum and in the copy.
            length += p == null ? 0 : p.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] p : parts) {
            if (p != null) {
                System.arraycopy(p, 0, out, pos, p.length);
                pos += p.length;
            }
        }
        return out;
    }
}
