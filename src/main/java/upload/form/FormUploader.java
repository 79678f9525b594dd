/*
 * Uploads a whole file in one form request and, on failure, retries against backup server URLs.
 * upload times doUpload and records a trace note; doUpload builds the request with the file's
 * CRC32, posts it to the URL at the head of the server queue and, when it fails and a backup URL
 * exists, hands over to retryUpload. retryUpload may first wait for CancelState to become
 * available, then, if shouldRetry agrees, reports a QUIC failure, advances the queue and calls
 * doUpload again, so the two recurse through the queue until a request succeeds, no backup remains
 * or shouldRetry declines.
 */
package upload.form;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import puff.upload.TraceNote;
import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.ByteUtils;
import app.upload.service.UploadStatistics;
import app.upload.sdk.uploader.form.client.FormClient;
import puff.upload.core.engine.form.permission.CancelState;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.error.FileExistsException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class FormUploader extends Uploader {

    public final FormClient client;

    public FormUploader(Puff.PuffServer puffClient, FormClient client) {
        this.client = client;
    }


    @Override
    public FormClient getClient() {
        return client;
    }


    /**
     * @return {@link Puff.PuffResponse}
     */
    @Override
    public Puff.PuffResponse upload(Puff.PuffServer puffClient, @Nullable PuffConfig puffConfig,
                             PuffBean bean, UploadStatistics task, Puff.PuffToken token,
                             FormClient.CancelSignal cancelSignal,
                             FormClient.ProgressListener progressListener, Puff.PuffListener puffListener) throws Exception {
        // upload
        long startTime;
        startTime = System.currentTimeMillis();
        // The url argument is null here; doUpload takes its target from the server queue in any
        // case.
        Puff.PuffResponse puffResponse = doUpload(bean, task, token, cancelSignal, progressListener, null);
        task.addTrace(new TraceNote("PuffFormUploader.upload() :\u3010 "
                + (System.currentTimeMillis() - startTime) + " ,isSuccess:" + ((puffResponse != null) ? puffResponse.isSuccessful() : "null") + " \u3011"));

        return puffResponse;
    }

    public final String crc32Of(File file, byte[] content) {
        // Returns the CRC32 as a decimal string; the file takes precedence over content, and a
        // read error is logged and yields "0".
        long crc32 = 0;
        try {
            if (file != null) {
                crc32 = ByteUtils.fileCrc32(file);
            } else {
                crc32 = ByteUtils.crc32(content);
            }
        } catch (IOException e) {
            Logger2.error(e);
        }
        return String.valueOf(crc32);
    }

    public final Puff.PuffResponse retryUpload(Puff.PuffResponse puffResponse,
                                          PuffBean bean,
                                          UploadStatistics task,
                                          Puff.PuffToken puffToken,
                                          FormClient.CancelSignal cancelSignal,
                                          FormClient.ProgressListener progressListener,
                                          String url) throws Exception {
        PuffOption puffOption = bean.getPuffOption();
        // Only a network error while CancelState reports unavailable triggers the wait; the
        // callback from the options is used if set, otherwise RetryWait, which blocks for up to
        // about three seconds.
        if (puffResponse != null && CanceledResult.isNetworkError(puffResponse.statusCode) && !CancelState.isAvailable()) {
            PuffOption.Callback callback = puffOption.callback != null ? puffOption.callback : new RetryWait();
            callback.onFinish();

            // give up if still not available after waiting
            if (!CancelState.isAvailable()) {
                // If it is still unavailable after the wait, the original failed response is
                // returned without a retry.
                return puffResponse;
            }
        }

        if (shouldRetry(puffResponse, cancelSignal, url, puffToken.server.serverUrls)) {
            long startTime = System.currentTimeMillis();
            boolean isInQuicList = puffToken.server.matchesQuicUrl(url);
            task.getQuicReporter().reportQuicFail(isInQuicList, puffResponse, puffToken.server.name);
            task.addTrace(new TraceNote("PuffFormUploader.reportQuicFail() :\u3010 " + (System.currentTimeMillis() - startTime) + " \u3011"));
            // The failed attempt also clears quicAvailable on the statistics record before the
            // next URL is tried.
            task.quicAvailable = false;
            // Moving the queue forward is what makes the following doUpload target a different
            // URL, since doUpload always peeks the head of the queue.
            puffToken.server.serverUrls.nextServerUrl();
            Logger2.debug(("execute stage puffFormUploader retry" + ", backupCount= " + puffToken.server.serverUrls.size()));
            puffResponse = doUpload(bean, task, puffToken, cancelSignal, progressListener, url);
            task.addTrace(new TraceNote("PuffFormUploader.retryUpload() :\u3010 " + (System.currentTimeMillis() - startTime) + " ,isSuccess:" + ((puffResponse != null) ? puffResponse.isSuccessful() : "null") + " \u3011"));
        }

        return puffResponse;
    }

    public final FormClient.FormRequest buildRequest(PuffBean bean,
                                                Puff.PuffToken puffToken,
                                                UploadStatistics task) {
        PuffOption puffOption = bean.getPuffOption();

        File file = new File(bean.getFilePath());
        FormClient.FormRequest formRequest = new FormClient.FormRequest(file, null, file.length());
        formRequest.statistics = task;
        formRequest.headers.putAll(puffOption.getHeaders());

        // The key, when present, is sent as a form field; fileName is set to the file's own name
        // on the next step in every case.
        if (!TextUtils.isEmpty(puffToken.key)) {
            formRequest.params.put("key", puffToken.key);
            formRequest.fileName = puffToken.key;
        }

        formRequest.fileName = file.getName();
        formRequest.params.put("token", puffToken.token);

        Map<String, Object> params = puffOption.getParams();
        // Option params are converted with String.valueOf and added after key and token, so they
        // can replace those fields.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            formRequest.params.put(param.getKey(), String.valueOf(param.getValue()));
        }

        // crc32 is written last, so no option param can override it; it is computed over the whole
        // file on disk.
        formRequest.params.put("crc32", crc32Of(file, null));

        formRequest.mimeType = puffOption.mimeType;

        if (formRequest.mimeType == null || formRequest.mimeType.length() == 0) {
            formRequest.mimeType = "application/octet-stream";
        }
        return formRequest;
    }

    public final Puff.PuffResponse doUpload(PuffBean bean,
                                       UploadStatistics task,
                                       Puff.PuffToken puffToken,
                                       FormClient.CancelSignal cancelSignal,
                                       FormClient.ProgressListener progressListener, String url) throws Exception {
        FormClient.FormRequest formRequest = buildRequest(bean, puffToken, task);

        final Puff.PuffServer puffClient = puffToken.server;
        // always upload to the url currently at the head of the queue
        url = puffClient.serverUrls.peekServerUrl();
        task.requestUrls.add(url);

        // QUIC is requested only when the server recognises this URL as a QUIC URL.
        final boolean matches = (puffClient != null) && puffClient.matchesQuicUrl(url);

        Puff.PuffResponse puffResponse = client.upload(url, formRequest, matches, cancelSignal, progressListener);

        //tryAgain
        if (!puffResponse.isSuccessful() && puffClient.serverUrls.hasAvailableBackupUrl()) {
            puffResponse = retryUpload(puffResponse, bean, task, puffToken, cancelSignal, progressListener, url);
        }

        if (puffResponse.isSuccessful()) {
            final JSONObject jsonObject = puffResponse.response;
            if (null != jsonObject) {
                // On success the token's accessUrl is added to the JSON response body.
                jsonObject.put("accessUrl", puffToken.accessUrl);
            }
        }

        // Status 614 ends the upload with FileExistsException instead of a returned response.
        if (null != puffResponse && puffResponse.statusCode == 614) {
            throw new FileExistsException();
        }

        return puffResponse;
    }
}
