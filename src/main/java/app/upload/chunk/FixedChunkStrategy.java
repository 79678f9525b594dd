/*
 * Gives out chunks of one fixed size: each is chunkSize clipped to the block capacity and to the
 * bytes left before remainingBytes. Every chunk is tagged 0, and results are only passed to
 * progress reporting.
 */
package app.upload.chunk;

import android.util.Pair;

import app.upload.core.service.ProgressReporter;

/**
 * 固定分片大小策略
 */
public class FixedChunkStrategy extends ChunkStrategy {

    public final long remainingBytes;
    public final long maxChunkBytes;

    public FixedChunkStrategy(long remainingBytes, long chunkSize) {
        this.remainingBytes = remainingBytes;
        this.maxChunkBytes = chunkSize;
    }

    @Override
    public Pair<Integer, Integer> nextChunk(long offset, int blockCapacity) {
        int chunkBytes = (int) maxChunkBytes;
        // Example: chunkSize 1MB, capacity 4MB and 300KB left give 300KB.
        int optimalChunkSize = chunkBytes > blockCapacity ? blockCapacity : chunkBytes;
        long reminderBytes = remainingBytes - offset;
        optimalChunkSize = reminderBytes < optimalChunkSize ? (int) reminderBytes : optimalChunkSize;
        return new Pair<>(optimalChunkSize, 0);
    }

    @Override
    public void recordResult(long length, long timeM, boolean isSuccess, int oldSeqIndex) {
        ProgressReporter.report(length, timeM);
    }
}
