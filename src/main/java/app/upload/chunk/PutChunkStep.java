/*
 * Sends the next chunk of an open block to /bput/, using the ctx last saved for that block, and
 * decides what follows. onResponse, also used by MakeBlockStep, accepts a successful response when
 * its ctx is non-empty and its crc32 matches the session's block checksum, or when isBackupValid
 * returns false. On acceptance it saves the ctx for the next bput, adds progress and asks
 * nextStage for another chunk, the next block or mkfile. A failed request goes to handleResponse,
 * and a rejected checksum repeats this same step.
 */
package app.upload.chunk;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.puff.Puff;

import lib.mobile.puff.PuffInitializer;
import app.puff.upload.log.Logger2;
import app.upload.sdk.uploader.form.client.FormClient;
import app.upload.core.record.UploadRecordStore;

import java.util.Locale;

/**
 * 向块传输分片数据
 */
public class PutChunkStep extends UploadStage {
    public final FormClient session;
    public int blockIndex;
    public long endOffset;
    public long startOffset;

    public PutChunkStep(FormClient session, long endOffset, int blockIndex, long startOffset) {
        this.session = session;
        this.endOffset = endOffset;
        this.blockIndex = blockIndex;
        this.startOffset = startOffset;
    }

    @Override
    public Pair<Puff.PuffResponse, UploadStage> runStage(UploadSession c) throws Exception {
        Pair<Puff.PuffResponse, Long> chunkPair = uploadChunk(c);
        return onResponse(c, chunkPair);
    }

    public Pair<Puff.PuffResponse, UploadStage> onResponse(UploadSession c, Pair<Puff.PuffResponse, Long> chunkPair) throws Exception {
        Puff.PuffResponse response = chunkPair.first;
        if (!response.isSuccessful()) {
            // The retry may be null, which ends the chain with this failed response.
            UploadStage retry = super.handleResponse(c, response);
            return new Pair<>(response, retry);
        }

        // getString and getLong throw JSONException when a field is missing, and that propagates
        // out of runStage.
        String checkSum = response.response.getString("ctx");

        long blockCRC32 = response.response.getLong("crc32");
        if ((!TextUtils.isEmpty(checkSum) && blockCRC32 == c.getBlockChecksum(getBlockIndex())) || !isBackupValid(c)) {
            String key = c.computeKey();
            // Must be saved first: uploadChunk reads it back as the ctx in the next bput path.
            UploadRecordStore.saveBlockContext(PuffInitializer.getContext(), blockIndex, key, checkSum);

            c.getBean().addProgress(chunkPair.second);
            c.addUploadedBytes(blockIndex, chunkPair.second);
            UploadStage next = nextStage(c, chunkPair);
            return new Pair<>(response, next);
        } else {
            Logger2.info(blockIndex + " response => " + response.response);
            Logger2.info(blockIndex + " 重新上传");
            // The same step object is returned, so it runs again with the same startOffset.
            return new Pair<>(response, this);
        }
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public UploadStage nextStage(UploadSession c, Pair<Puff.PuffResponse, Long> chunkPair) {
        UploadStage next = null;
        // A resumed upload only continues inside this block; when the block is done, null is
        // returned and the chain ends.
        if (c.isResumed()) {
            long uploadedBytes = c.getUploadedBytes(blockIndex);
            if (endOffset > uploadedBytes) {
                // Another chunk follows only if the block offset plus the uploaded bytes has not
                // reached endOffset.
                long shouldReadBlockOffset = c.getBlockOffset(blockIndex) + uploadedBytes;
                if (shouldReadBlockOffset != endOffset) {
                    next = new PutChunkStep(session, endOffset, blockIndex, uploadedBytes);
                }
            }
        } else {
            if (c.getBean().isCompleted()) {
                next = new MakeFileStep(session);
            } else {
                long uploadedSize = c.getUploadedBytes(blockIndex);
                // Block full: the next block opens with the length from
                // getServerAcceptedOffset(blockIndex + 1) and a chunk offset of 0.
                if (uploadedSize >= endOffset) {
                    long nextBlockOffset = c.getServerAcceptedOffset(blockIndex + 1);
                    next = new MakeBlockStep(session, nextBlockOffset, blockIndex + 1, 0L);
                } else {
                    next = new PutChunkStep(session, endOffset, blockIndex, uploadedSize);
                }
            }
        }
        return next;
    }

    public final Pair<Puff.PuffResponse, Long> uploadChunk(UploadSession c) throws Exception {
        String ctx = UploadRecordStore.getBlockContext(PuffInitializer.getContext(), blockIndex, c.computeKey());
        // Example: startOffset 786432 gives "/bput/<ctx>/786432".
        String url = String.format(Locale.ENGLISH, "/bput/%s/%d", ctx, startOffset);

        Pair<byte[], Integer> pair = c.readChunk(blockIndex, endOffset);
        byte[] data = pair.first;

        requestUrl = c.getServerUrl();
        Logger2.debugFormat("MakePut.request =====>  requestingUrl= %s", requestUrl);
        String finalRequestUrl = String.format("%s%s", requestUrl, url);
        long start = System.currentTimeMillis();
        Puff.PuffServer puffServer = c.getParams().server;
        boolean isQuic = false;
        if (puffServer != null) {
            isQuic = puffServer.matchesQuicUrl(requestUrl);
        }
        Puff.PuffResponse response = session.post(finalRequestUrl, c.buildRequest(data), isQuic, c.getCancelSignal(), c.getProgressListener());
        long end = System.currentTimeMillis();
        // Only successful posts feed the chunk strategy, timed as wall-clock time around the post
        // call.
        if (response != null && response.isSuccessful()) {
            c.getChunkStrategy().recordResult(data.length, end - start, response.isSuccessful(), pair.second);
        }
        return new Pair<>(response, (long) data.length);
    }
}
