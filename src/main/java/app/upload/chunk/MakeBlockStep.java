/*
 * Opens a new block on the server. It reads the block's first chunk, posts it to /mkblk/ with
 * endOffset in the path and times the post. A successful post's length and time go to the
 * session's chunk strategy. The response and byte count then pass through onResponse from
 * PutChunkStep, which checks ctx and crc32 and picks the next step.
 */
package app.upload.chunk;

import android.util.Pair;

import com.renvozo.puff.Puff;

import app.puff.upload.log.Logger2;
import app.upload.sdk.uploader.form.client.FormClient;

import java.util.Locale;

/**
 * 新建一个块
 */
public class MakeBlockStep extends PutChunkStep {

    public MakeBlockStep(FormClient session, long endOffset, int blockIndex, long startOffset) {
        super(session, endOffset, blockIndex, startOffset);
    }

    @Override
    public Pair<Puff.PuffResponse, UploadStage> runStage(UploadSession c) throws Exception {
        Pair<Puff.PuffResponse, Long> blockPair = uploadBlock(c);
        return onResponse(c, blockPair);
    }

    private Pair<Puff.PuffResponse, Long> uploadBlock(UploadSession c) throws Exception {
        Pair<byte[], Integer> pair = c.readChunk(blockIndex, endOffset);
        byte[] data = pair.first;
        String url = String.format(Locale.ENGLISH, "/mkblk/%d", endOffset);
        requestUrl = c.getServerUrl();
        Logger2.debugFormat("MakeBlock.request =====>  requestingUrl= %s", requestUrl);
        String finalRequestUrl = String.format("%s%s", requestUrl, url);
        long start = System.currentTimeMillis();
        Puff.PuffServer puffServer = c.getParams().server;
        // QUIC is used only when a server object is present and matches this URL.
        boolean isQuic = false;
        if (puffServer != null) {
            isQuic = puffServer.matchesQuicUrl(requestUrl);
        }
        Puff.PuffResponse response = session.post(finalRequestUrl, c.buildRequest(data), isQuic, c.getCancelSignal(), c.getProgressListener());
        long end = System.currentTimeMillis();
        if (response != null && response.isSuccessful()) {
            c.getChunkStrategy().recordResult(data.length, end - start, response.isSuccessful(), pair.second);
        }
        return new Pair<>(response, (long) data.length);
    }
}
