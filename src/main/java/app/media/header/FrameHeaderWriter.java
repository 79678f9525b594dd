/*
 * Packs layer count, bitrate, flags and frame length into a seven-byte header at
 * headerBytes[0..6], which must hold at least seven bytes.
 */
package app.media.header;

public class FrameHeaderWriter {
    public static void writeHeader(byte[] headerBytes, int frameLength, int frameLayerCount, int bitrate, int flags) {
        headerBytes[0x0] = (byte) 0xFF;
        headerBytes[0x1] = (byte) 0xF9;
        headerBytes[0x2] = (byte) (((frameLayerCount - 1) << 6) + (bitrate << 2) + (flags >> 2));
        // For frameLength 1000 the length adds 0 to byte 3, 125 to byte 4 and 0 to byte 5.
        headerBytes[0x3] = (byte) (((flags & 3) << 6) + (frameLength >> 11));
        headerBytes[0x4] = (byte) ((frameLength & 0x7FF) >> 3);
        headerBytes[0x5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        headerBytes[0x6] = (byte) 0xFC;
    }
}
