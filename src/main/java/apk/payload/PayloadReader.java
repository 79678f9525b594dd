package apk.payload;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads one id-value pair of an APK's signing block (APK Signature Scheme v2 layout), where the
 * channel tools write the install channel. Returns null when the file has no such block or id.
 */
public final class PayloadReader {

    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private PayloadReader() {
    }

    public static byte[] read(File apkFile, int id) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long cdOffset = centralDirectoryOffset(raf);
            if (cdOffset < 32) return null;
            ByteBuffer footer = readAt(raf, cdOffset - 24, 24);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) return null;
            long blockSize = footer.getLong(0);
            long start = cdOffset - blockSize - 8;
            if (blockSize < 24 || start < 0) return null;
            ByteBuffer pairs = readAt(raf, start + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                if (len < 4 || len > pairs.remaining()) return null;
                int pairId = pairs.getInt();
                int valueLen = (int) (len - 4);
                if (pairId == id) {
                    byte[] value = new byte[valueLen];
                    pairs.get(value);
                    return value;
                }
                pairs.position(pairs.position() + valueLen);
            }
            return null;
        }
    }

    /** The central directory's offset, from the End of Central Directory record at the file's end. */
    private static long centralDirectoryOffset(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        int max = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer tail = readAt(raf, length - max, max);
        for (int i = max - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) return tail.getInt(i + 16) & 0xFFFFFFFFL;
        }
        return -1;
    }

    private static ByteBuffer readAt(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
