package app.upload.chunk;

import android.util.Pair;

import com.renvozo.puff.Puff;

import app.upload.core.log.UploadLogger;
import app.upload.core.protocol.resumable.client.FormClient;

import java.util.Locale;

/**
 * 新建一个块
 */
public class MakeBlockStep extends PutChunkStep {

    public MakeBlockStep(FormClient session, long endOffset, int blockIndex, long startOffset) {
        super(session, endOffset, blockIndex, startOffset);
    }

    @Override
    public Pair<Puff.d, UploadStage> runStage(UploadSession c) throws Exception {
        Pair<Puff.d, Long> blockPair = uploadBlock(c);
        return onResponse(c, blockPair);
    }

    private Pair<Puff.d, Long> uploadBlock(UploadSession c) throws Exception {
        Pair<byte[], Integer> pair = c.readChunk(blockIndex, endOffset);
        byte[] data = pair.first;
        // The block size (endOffset) goes into the path. readChunk returns the data plus the
        // strategy's generation.
        String url = String.format(Locale.ENGLISH, "/mkblk/%d", endOffset);
        requestUrl = c.getServerUrl();
        UploadLogger.debugFormat("MakeBlock.request =====>  requestingUrl= %s", requestUrl);
        String finalRequestUrl = String.format("%s%s", requestUrl, url);
        long start = System.currentTimeMillis();
        Puff.e_2 puffServer = c.getParams().g;
        boolean isQuic = false;
        if (puffServer != null) {
            isQuic = puffServer.l(requestUrl);
        }
        // QUIC is used only when the server object is present and accepts this URL.
        Puff.d response = session.post(finalRequestUrl, c.buildRequest(data), isQuic, c.getCancelSignal(), c.getProgressListener());
        long end = System.currentTimeMillis();
        if (response != null && response.a()) {
            // Only successful posts feed the chunk strategy. The timing covers the whole post.
            c.getChunkStrategy().recordResult(data.length, end - start, response.a(), pair.second);
        }
        // The length returned lets onResponse advance the uploaded counters by exactly the bytes
        // sent.
        return new Pair<>(response, (long) data.length);
    }
}
