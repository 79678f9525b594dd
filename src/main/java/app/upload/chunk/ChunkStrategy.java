package app.upload.chunk;

import android.util.Pair;

/**
 * Decides how many bytes the next read of a block takes, given the bytes already uploaded and the
 * bytes still left.
 */
public abstract class ChunkStrategy {
    /**
     * Determines the next data block to read.
     * @param offset      The number of bytes of the block already uploaded.
     * @param chunkSize   The number of bytes of the block still left.
     * @return A Pair containing the size of the buffer to read
     * and a value handed on together with the data.
     */
    public abstract Pair<Integer, Integer> nextChunk(long offset, int chunkSize);

    /**
     * Records the result of an upload attempt.
     */
    public abstract void recordResult(long dataSize, long timeInterval, boolean success, int configSize);
}
