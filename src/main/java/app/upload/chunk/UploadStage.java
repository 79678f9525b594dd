/*
 * One step of a block or file upload: runStage does the work and returns a response together with
 * the next stage, or null when the chain ends. execute refuses to run once the session's cancel
 * signal is set. handleResponse decides, after a failed response, whether to retry this stage on a
 * backup server or cancel the session.
 */
package app.upload.chunk;

import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import upload.form.Uploader;
import app.upload.sdk.uploader.form.client.FormClient;
import puff.upload.core.engine.form.permission.CancelState;

/**
 * 上传步骤
 */
public abstract class UploadStage {
    public String requestUrl = null;
    /**
     * Counts the failed responses handled by handleResponse on this instance; retries stop once it
     * passes 3.
     */
    public int retryCount = 0;
    /**
     * 执行本步骤,返回 <响应, 下一步骤>
     */
    public abstract Pair<Puff.PuffResponse, UploadStage> runStage(final UploadSession session) throws Exception;

    /**
     * A set cancel signal raises UploadException carrying the canceled response instead of running
     * the stage; submitBlock catches it.
     */
    public Pair<Puff.PuffResponse, UploadStage> execute(UploadSession session) throws Exception {
        FormClient.CancelSignal signal = session.getCancelSignal();
        if (signal != null && signal.isCancelled()) {
            Puff.PuffResponse response = CanceledResult.response();
            Exception cause = new Exception("user cancelled");
            throw new UploadException(cause, response);
        }
        return runStage(session);
    }

    /**
     * Returns the stage to run next: this instance to retry, or null on success, when stopped, or
     * after cancelling the session.
     */
    public UploadStage handleResponse(UploadSession session, Puff.PuffResponse res) {
        final PuffOption option = session.getBean().getPuffOption();
        if (!res.isSuccessful()) {
            // A cancel code while CancelState disallows calls the option callback's onFinish,
            // installing RetryWait if none is set, and stops unless CancelState allows afterwards.
            if (CanceledResult.isCancelCode(res.statusCode) && !CancelState.isAllowed()) {
                PuffOption.Callback callback = option.callback;
                if (callback == null) {
                    callback = new Uploader.RetryWait();
                    option.callback = callback;
                }
                callback.onFinish();
                boolean allow = CancelState.isAllowed();
                if (!allow) {
                    return null;
                }
            }
            Uploader uploader = session.getUploader();
            Puff.PuffServer serverUrls = session.getParams().server;
            boolean isBackupUrlEnable = isBackupValid(session);
            boolean isNeedRetry = uploader.shouldRetry(res, session.getCancelSignal(), this.requestUrl, serverUrls.serverUrls);
            retryCount++;
            Logger2.info("execute stage checkResponse---> backupValid = " + isBackupUrlEnable + ", shouldUpload = " + isNeedRetry
                    + " , backupCount= " + serverUrls.serverUrls.size() + " , retryCount = "+retryCount);
            // A retry needs a backup URL, shouldRetry's consent and a count within 3: failures 1
            // to 3 retry and the fourth cancels the session. Before a retry the failure is
            // recorded, QUIC is turned off on the client and the session moves to the next server
            // URL.
            if (isBackupUrlEnable && isNeedRetry && retryCount<=3) {
                FormClient client = session.getUploader().getClient();
                client.getRecorder().recordFailure(serverUrls.matchesQuicUrl(requestUrl), res, serverUrls.name);
                client.quicEnabled = false;
                session.setServerUrl(serverUrls.serverUrls.nextServerUrl());
                return this;
            } else {
                session.cancel();
            }
        }
        return null;
    }

    /**
     * Only reports whether the server list still has a backup URL; requestUrl is only logged.
     */
    public boolean isBackupValid(UploadSession session) {
        Puff.PuffServer serverUrls = session.getParams().server;
        Logger2.format("isBackupValid before requestUrl = %s", requestUrl);
        return serverUrls.serverUrls.hasAvailableBackupUrl();
    }
}
