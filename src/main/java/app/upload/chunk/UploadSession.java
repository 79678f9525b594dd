/*
 * Holds the state of one chunked file upload: the file, token, statistics record, current server
 * URL and per-block progress kept in maps keyed by block index. Callers set a block's start
 * offset, then call readChunk, which resumes at start offset plus uploaded bytes, asks the
 * ChunkStrategy how many bytes to read, and stores the CRC32 of what it read; buildRequest then
 * wraps the bytes with the token header. The map accessors are synchronized on the session so
 * several threads can advance different blocks, and closeFile releases the file handle that
 * readChunk opens lazily.
 */
package app.upload.chunk;

import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.SparseArrayCompat;

import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.ByteUtils;
import app.upload.service.UploadStatistics;
import upload.form.Uploader;
import app.upload.sdk.uploader.form.client.FormClient;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Represents a single, self-contained file upload session.
 * It holds all session-specific state, including offsets, metadata, the uploader instance,
 * and a dedicated control signal (cancelSignal).
 */
public class UploadSession {
    /**
     * Fixed at construction; deleteCache uses it as the key in the cache store.
     */
    public final String cacheKey;
    public final Uploader uploader;
    public PuffBean bean;
    public UploadStatistics task;
    public Puff.PuffToken params;
    public FormClient.ProgressListener progressListener;
    public FormClient.CancelSignal cancelSignal;
    /**
     * Chosen once in the constructor and consulted by readChunk for every chunk size.
     */
    public ChunkStrategy chunkStrategy;

    // per-block state, keyed by block index
    public volatile SparseArrayCompat<Long> blockOffsets = new SparseArrayCompat<>();
    /**
     * CRC32 of the most recent chunk read for each block, filled in by readChunk.
     */
    public volatile SparseArrayCompat<Long> blockChecksums = new SparseArrayCompat<>();
    public volatile SparseArrayCompat<Long> uploadedBytes = new SparseArrayCompat<>();
    /**
     * Offset the server has accepted per block; blocks with no entry read as -1 through the
     * getter, not 0 as in the other maps.
     */
    public volatile SparseArrayCompat<Long> serverAcceptedOffsets = new SparseArrayCompat<>();
    public String serverUrl;
    /**
     * Starts at 1; setAttempt overwrites it.
     */
    public int attempt = 1;
    public boolean resumed = false;

    /**
     * Whether this session has been cancelled.
     */
    public volatile boolean cancelled;
    /**
     * Opened lazily by readChunk and set back to null by closeFile, so a read after closing
     * reopens the file.
     */
    public RandomAccessFile file;

    public UploadSession(PuffBean bean, UploadStatistics task, Puff.PuffToken params, Uploader uploader, FormClient.CancelSignal cancelSignal, FormClient.ProgressListener progressListener, PuffConfig puffConfig) {
        this.bean = bean;
        this.task = task;
        this.params = params;
        // The caller's listener is wrapped in a ProgressForwarder that is handed this session.
        this.progressListener = new ProgressForwarder(this, progressListener);
        this.cancelSignal = cancelSignal;
        // cacheKey is still null at this point, so computeKey always generates the key through the
        // server's key generator.
        this.cacheKey = computeKey();
        this.uploader = uploader;
        // setServerUrl also appends the URL to task.requestUrls, so task has to be assigned before
        // this call.
        setServerUrl(params.server.serverUrls.peekServerUrl());

        // The printLog flag selects the strategy: when set, ChunkSizeAdapter receives the server,
        // file size and network type; otherwise FixedChunkStrategy gets the file size and the
        // server's chunk size.
        if (puffConfig.printLog) {
            Logger2.debug("dynamicChunkSize enable = true");
            this.chunkStrategy = new ChunkSizeAdapter(params.server, this.getFileSize(), task.networkType);
        } else {
            Logger2.debug("dynamicChunkSize enable = false");
            this.chunkStrategy = new FixedChunkStrategy(this.getFileSize(), params.server.getChunkSize());
        }
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    /**
     * Marks this session as cancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Adds a delta to the uploaded bytes for a given block index, never going below zero.
     */
    public synchronized void addUploadedBytes(int blockIndex, long delta) {
        // Example: with 100 bytes recorded and a delta of -150, newValue is -50 and 0 is stored; a
        // block with no entry starts from 0.
        long newValue = this.getUploadedBytes(blockIndex) + delta;
        this.uploadedBytes.put(blockIndex, Math.max(0, newValue));
    }

    public void deleteCache() {
        // Without a cache store there is nothing to delete.
        if (null != this.params.server.getCacheStore()) {
            this.params.server.getCacheStore().delete(cacheKey);
        }
    }

    public synchronized long getUploadedBytes(int blockIndex) {
        return uploadedBytes.get(blockIndex, 0L);
    }

    /** Gets the start offset of a block in the file. */
    public synchronized long getBlockOffset(int blockIndex) {
        return blockOffsets.get(blockIndex, 0L);
    }

    public synchronized long getServerAcceptedOffset(int blockIndex) {
        // -1 marks a block for which no server offset has been recorded.
        return serverAcceptedOffsets.get(blockIndex, -1L);
    }

    public FormClient.ProgressListener getProgressListener() {
        return progressListener;
    }

    public FormClient.CancelSignal getCancelSignal() {
        return this.cancelSignal;
    }


    public long getBlockChecksum(int blockIndex) {
        return blockChecksums.get(blockIndex, 0L);
    }

    public ChunkStrategy getChunkStrategy() {
        return chunkStrategy;
    }

    public long getFileSize() {
        return bean.getFileSize();
    }

    public FormClient.FormRequest buildRequest(byte[] data) {
        PuffOption puffOption = bean.getPuffOption();

        // The request carries the chunk bytes but the size of the whole file.
        FormClient.FormRequest formRequest = new FormClient.FormRequest(null, data, bean.getFileSize());
        formRequest.statistics = task;
        formRequest.mimeType = puffOption.mimeType;
        if (TextUtils.isEmpty(formRequest.mimeType)) {
            formRequest.mimeType = "application/octet-stream";
        }

        // Option headers are added after the Authorization header, so an option header of the same
        // name replaces it.
        formRequest.headers.put("Authorization", "UpToken " + params.token);
        formRequest.headers.putAll(puffOption.getHeaders());

        return formRequest;
    }

    public PuffBean getBean() {
        return bean;
    }

    public String computeKey() {
        // Once a key is stored it is returned as is; otherwise the server's key generator derives
        // one from params.key and the file path.
        if (!TextUtils.isEmpty(cacheKey)) {
            return cacheKey;
        }
        return params.server.getKeyGenerator().generateKey(params.key, new File(bean.getFilePath()));
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public synchronized UploadStatistics getTask() {
        return task;
    }

    public Puff.PuffToken getParams() {
        return params;
    }

    public int getAttempt() {
        return attempt;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * read chunked file
     *
     * @param chunkIndex block index
     * @param chunkSize  block size
     * @return the data read and the second value from the chunk strategy
     */
    public synchronized Pair<byte[], Integer> readChunk(int chunkIndex, long chunkSize) throws Exception {
        if (null == this.file) {
            // The file is opened read-only on first use and kept open across chunks.
            file = new RandomAccessFile(bean.getFilePath(), "r");
        }
        long chunkOffset = this.getBlockOffset(chunkIndex);
        long uploaded = this.getUploadedBytes(chunkIndex);
        // Reading resumes after what was already sent for this block. Example: block start
        // 4194304, 1048576 bytes uploaded and a 4194304-byte block give offset 5242880 and
        // totalLength 3145728.
        long offset = chunkOffset + uploaded;
        final long totalLength = chunkSize - uploaded;
        final ChunkStrategy chunkStrategy = this.getChunkStrategy();
        // The strategy gets the bytes already sent and the bytes left in the block; the first
        // value of its result is the buffer size, and the second is returned to the caller
        // unchanged.
        final Pair<Integer, Integer> chunkInfo = chunkStrategy.nextChunk(uploaded, (int) totalLength);

        int size = chunkInfo.first;
        byte[] data = new byte[size];

        try {
            file.seek(offset);
            int count = file.read(data, 0, size);
            // read may return fewer bytes than asked, in which case only those count; a result of
            // zero or -1 leaves size at the requested length.
            size = count > 0 ? count : size;
        } catch (IOException e) {
            Puff.PuffResponse puffResponse = CanceledResult.readError(e.getMessage());
            // I/O failures are turned into an UploadException carrying a read-error response.
            throw new UploadException(e, puffResponse);
        }

        // The checksum covers the first size bytes of the buffer and replaces any earlier value
        // for this block.
        blockChecksums.put(chunkIndex, ByteUtils.rangeCrc32(data, 0, size));

        return new Pair<>(data, chunkInfo.second);
    }

    public void closeFile() {
        if (null != file) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The handle is dropped even when close fails, so the next readChunk opens a fresh
                // one.
                file = null;
            }
        }
    }

    /** Records the offset accepted by the server for a block. */
    public synchronized void setServerAcceptedOffset(int blockIndex, long offset) {
        serverAcceptedOffsets.put(blockIndex, offset);
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /** Sets the start offset of a block in the file. */
    public synchronized void setBlockOffset(int blockIndex, long offset) {
        blockOffsets.put(blockIndex, offset);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        // Every URL set here is also recorded in the statistics request list.
        this.task.requestUrls.add(serverUrl);
    }
}
