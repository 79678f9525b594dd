/*
 * Uploads a call's file to the signed URL in the current token's server, choosing by size between
 * one PUT of the whole file and the block-append path of AzureParallelUploader. init must run
 * first, because both paths use the DefaultFormClient it creates. On status 200 or 201 the
 * response body is replaced by a JSON object with the signed URL, server host and access URL, and
 * a final 100% update is sent. On failure the error is tagged with sub-step "u". Timing notes go
 * to the call's statistics along the way.
 */
package puff.upload.core.engine.uploader.azure;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;

import puff.upload.TraceNote;
import puff.upload.UploadCall;
import app.upload.sdk.uploader.form.client.DefaultFormClient;
import app.upload.sdk.uploader.form.client.FormClient;
import puff.upload.core.engine.uploader.Uploader;
import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;

import org.json.JSONObject;

import java.io.File;

public class AzureUploader implements Uploader {

    public DefaultFormClient client;

    @Override
    public Puff.PuffResponse upload(UploadCall call) throws Exception {
        long startTime = System.currentTimeMillis();
        UploadStatistics statics = call.getRecord();
        if (statics != null) {
            statics.addStartNote(new TraceNote("AzureUploader.startUpload()"));
        }
        PuffBean bean = call.getBean();
        Puff.PuffToken token = call.currentResponse();
        // The current token must be present, since its server supplies the URL, chunk size and
        // headers.
        Puff.PuffServer server = token.server;

        // request signedUrl
        String signedUrl = server.url;
        call.getRecord().signedUrls.add(signedUrl);

        Puff.PuffResponse response;
        // Block size comes from the server's chunk size and is normalized by the reader; files
        // larger than one block take the append path.
        AzureBlockReader blockReader = new AzureBlockReader(bean.getFilePath(), server.getChunkSize(), bean.getFileSize());
        if (blockReader.hasMoreBlocks()) {
            // 大数据分块上传
            Logger2.debugFormat("%s", "AzureUploader startUpload 多数据块上传");
            response = parallelUpload(signedUrl, server, call, blockReader);
            if (statics != null) {
                call.getRecord().addNote(new TraceNote("AzureUploader.parallelUpload() :【 " + (System.currentTimeMillis() - startTime) + " ,statusCode:" + (response != null ? response.statusCode : "null") + " 】"));
            }
        } else {
            Logger2.debugFormat("%s", "AzureUploader startUpload 单数据块上传");
            response = serialUpload(signedUrl, server, bean, call);
            if (statics != null) {
                call.getRecord().addNote(new TraceNote("AzureUploader.serialUpload() :【 " + (System.currentTimeMillis() - startTime) + " ,statusCode:" + (response != null ? response.statusCode : "null") + " 】"));
            }
        }

        if (response == null) {
            // A null result, as when a block read returns no data, skips all result handling.
            return null;
        }

        if (isSuccessCode(response.statusCode)) {
            // The service's own response body is discarded here in favour of the URLs the caller
            // needs.
            JSONObject jresp = new JSONObject();
            jresp.put("signedUrl", signedUrl);
            jresp.put("data", server.host);
            jresp.put("accessUrl", token.accessUrl);
            response.response = jresp;

            if (call.getCallback() != null) {
                Logger2.infoFormat("%s", "progress === > 100");
                call.getCallback().onUpdate(token.key, bean.getFileSize(), 100.0);
            }
        } else if (response.error != null) {
            response.error.subStep = "u";
        }

        if (statics != null) {
            call.getRecord().addNote(new TraceNote("AzureUploader.upload() :【 " + (System.currentTimeMillis() - startTime) + " ,isSuccess:" + response.isSuccessful() + " 】"));
        }

        return response;
    }

    @Override
    public void init(Puff.PuffServer server, PuffConfig conf, @Nullable UploadCallback callback) throws Exception {
        client = new DefaultFormClient(server, conf);
    }

    public final Puff.PuffResponse parallelUpload(
            String signedUrl,
            Puff.PuffServer server,
            UploadCall task,
            AzureBlockReader blockReader) throws Exception {

        AzureParallelUploader uploader = new AzureParallelUploader(client, blockReader);

        return uploader.uploadInBlocks(
                server,
                signedUrl,
                task.getRecord(), new AzureCancelChecker(task), new AzureProgressListener(task));
    }

    public final Puff.PuffResponse serialUpload(
            String signedUrl,
            Puff.PuffServer server,
            PuffBean bean,
            UploadCall task) {

        String path = bean.getFilePath();
        File file = new File(path);

        // The whole file is sent as the body of one request, with the server's headers as given.
        FormClient.FormRequest request = new FormClient.FormRequest(file, null, file.length());
        request.contentType = "application/octet-stream";
        request.statistics = task.getRecord();
        request.headers = server.headers;

        return client.upload(signedUrl, request,
                new AzureCancelChecker(task),
                new AzureProgressListener(task));
    }

    public static class AzureCancelChecker implements FormClient.CancelSignal {

        public UploadCall task;

        public AzureCancelChecker(UploadCall task) {
            this.task = task;
        }

        @Override
        public boolean isCancelled() {
            return task.isCanceled();
        }
    }

    public static class AzureProgressListener implements FormClient.ProgressListener {
        /**
         * Bytes of blocks already accepted, set by AzureParallelUploader; stays 0 on the
         * single-request path.
         */
        public long uploadedBytes = 0;
        /**
         * Highest progress reported so far, as a fraction.
         */
        public double progress = 0;
        public UploadCall task;

        public AzureProgressListener(UploadCall task) {
            this.task = task;
        }

        public void setUploadedBytes(long uploadedBytes) {
            this.uploadedBytes = uploadedBytes;
        }

        @Override
        public void onWrite(long bytesWritten) {
            final long fileSize = task.getBean().getFileSize();
            // Progress counts earlier blocks plus this request: fileSize 600 KiB, uploadedBytes
            // 512 KiB and 44 KiB written give about 0.927, shown as about 92.7.
            double currentProgress = fileSize == 0 ? 0 : Math.min((uploadedBytes + bytesWritten) / (double) fileSize, 1);
            // The reported size is only this request's bytes, clamped to the file size, while
            // statistics get the cumulative count.
            long uploadedSize = bytesWritten;

            uploadedSize = (fileSize > 0 && bytesWritten >= fileSize) ? fileSize : uploadedSize;
            // Capped at 0.99 so 100% comes only from upload's success update, and the max keeps
            // progress from dropping when a new block's count restarts at 0.
            currentProgress = (currentProgress >= 0.99f) ? 0.99f : currentProgress;
            progress = Math.max(currentProgress, progress);

            UploadStatistics statics = task.getRecord();
            statics.bytesWritten = uploadedBytes + bytesWritten;
            Puff.PuffToken token = task.currentResponse();

            if (task.getCallback() != null && token != null) {
                task.getCallback().onUpdate(token.key, uploadedSize, progress * 100);

                if (statics != null) {
                    Logger2.debug("AzureProgressCallback.onWrite() call --> bytesWritten = "
                            + bytesWritten
                            + ", uploadedSize = "
                            + uploadedSize
                            + ", statics.uploadedSize = "
                            + statics.uploadedSize
                            + ", fileSize = " + statics.fileSize
                            + ", progress = "
                            + currentProgress);
                }

            }
        }
    }

    public final boolean isSuccessCode(int code) {
        // Used by upload to decide success; only 200 and 201 qualify.
        return code == 200 || code == 201;
    }

}
