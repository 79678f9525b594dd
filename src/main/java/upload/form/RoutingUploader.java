/*
 * Picks the upload path for a file: after checking the file and parsing the token, it sends
 * caching-enabled or small uploads through one shared FormUploader and larger ones through a new
 * ParallelUploader, both built on the same DefaultFormClient. Before dispatch it initialises the
 * server URL queue and records on the statistics record whether the first URL is a QUIC URL.
 */
package upload.form;

import androidx.annotation.Nullable;

import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.UploadStatistics;
import app.upload.chunk.ParallelUploader;
import app.upload.sdk.uploader.form.client.DefaultFormClient;
import app.upload.sdk.uploader.form.client.FormClient;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;

import java.io.File;

/**
 * route to target uploader
 */
public class RoutingUploader extends Uploader {


    public final Puff.PuffServer puffClient;
    public final FormClient client;

    public volatile FormUploader cachedFormUploader;

    public RoutingUploader(Puff.PuffServer puffClient, PuffConfig puffConfig) {
        this.puffClient = puffClient;
        // This client is shared by every uploader this router creates.
        this.client = new DefaultFormClient(puffClient, puffConfig.preferQuic, puffConfig.readTimeoutMillis);

        Logger2.info("init Puff uploader with : %s, enableQuic = %b", puffClient, puffConfig.preferQuic);
    }

    /**
     * Returns null when the input is usable, otherwise an error response; the checks run in order:
     * missing file and data, then a null or EMPTY token, then zero length.
     */
    public static Puff.PuffResponse validate(byte[] data, File file, UploadToken token) {
        String errMsg = null;

        if ((file == null || !file.exists()) && data == null) {
            errMsg = "file dose not exist or data is null!";
        }

        if (errMsg != null) {
            return CanceledResult.fileError(errMsg);
        }

        // Identity comparison works because UploadToken.parse returns the shared EMPTY instance on
        // every failure.
        if (token == null || token == UploadToken.EMPTY) {
            return CanceledResult.tokenError("invalid token");
        }

        // && binds tighter than ||, so this reads as (file present and empty) or (data present and
        // empty).
        if (file != null && file.length() == 0 || data != null && data.length == 0) {
            return CanceledResult.emptyError(String.format("file or data size is zero; path:%s canread: %s", file == null ? "data" : file.getAbsolutePath(), String.valueOf(file == null || file.canRead())));
        }
        return null;
    }

    @Override
    public FormClient getClient() {
        return client;
    }

    @Override
    public Puff.PuffResponse upload(Puff.PuffServer puffClient, @Nullable PuffConfig puffConfig,
                             PuffBean bean, UploadStatistics task, Puff.PuffToken token,
                             FormClient.CancelSignal cancelSignal,
                             FormClient.ProgressListener progressListener,
                             Puff.PuffListener puffListener) throws Exception {
        UploadToken uploadToken = UploadToken.parse(token.token);

        File file = new File(bean.getFilePath());

        // validate params
        Puff.PuffResponse puffResponse = validate(null, file, uploadToken);
        if (puffResponse != null) {
            Logger2.debug("we find invalid argument when submit upload task!");
            return puffResponse;
        }

        Uploader uploader;
        // route to appropriate uploader on strategy
        if ((puffConfig != null && puffConfig.getCacheEnabled()) || file.length() <= this.puffClient.getThresholdSize()) {
            boolean enableQuic = puffConfig != null && puffConfig.preferQuic;
            // The form path initialises the URL queue with 1, the chunked path with the server's
            // concurrent count.
            token.server.initServerUrls(enableQuic, 1);
            uploader = formUploader();
        } else {
            boolean enableQuic = puffConfig != null && puffConfig.preferQuic;
            token.server.initServerUrls(enableQuic, puffClient.getConcurrentCount());
            uploader = chunkedUploader(puffConfig);
        }
        task.quicMatched = token.server.matchesQuicUrl(token.server.serverUrls.peekServerUrl());
        task.logEnabled = PuffConfig.logEnabled;

        // The chosen uploader receives this router's server object, not the puffClient argument.
        return uploader.upload(this.puffClient, puffConfig, bean, task, token, cancelSignal, progressListener, puffListener);
    }

    public final Uploader chunkedUploader(PuffConfig puffConfig) {
        // A new chunked uploader is built on every call, unlike the cached form uploader.
        return new ParallelUploader(puffClient, client, puffConfig);
    }

    public final Uploader formUploader() {
        // Double-checked locking on a volatile field creates the FormUploader at most once per
        // router.
        if (cachedFormUploader == null) {
            synchronized (this) {
                if (cachedFormUploader == null) {
                    cachedFormUploader = new FormUploader(puffClient, client);
                }
            }
        }

        return cachedFormUploader;
    }
}
