/*
 * Uploads one file through a resumable upload session. It first fetches the session URL from the
 * location header, then sends the file either whole or in blocks, depending on its size relative
 * to the server chunk size. On success it builds the result payload; on failure it tags the error
 * with the step that failed. init must run before upload, since it creates the form client both
 * paths use. ProgressListener and CancelCheck adapt the UploadCall to FormClient's progress and
 * cancel callbacks.
 */
package upload.gcs;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff.PuffResponse;
import com.renvozo.puff.Puff.PuffServer;
import com.renvozo.puff.Puff.PuffToken;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;

import puff.upload.TraceNote;
import puff.upload.UploadCall;
import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;
import app.upload.sdk.uploader.form.client.FormClient;
import app.upload.sdk.uploader.form.client.DefaultFormClient;
import puff.upload.core.engine.uploader.Uploader;

import java.io.File;

import org.json.JSONObject;

public class GoogleUploader implements Uploader {

    /**
     * Created in init and null before it, so upload depends on init having run.
     */
    public DefaultFormClient uploader;

    @Override
    public void init(PuffServer puffServer, PuffConfig config, @Nullable Uploader.UploadCallback callback) throws Exception {
        uploader = new DefaultFormClient(puffServer, config);
    }

    @Override
    public PuffResponse upload(UploadCall uploadCall) throws Exception {
        long t1 = System.currentTimeMillis();
        UploadStatistics statics = uploadCall.getRecord();
        if (statics != null) {
            statics.addStartNote(new TraceNote("GoogleUploader.startUpload()"));
        }

        final PuffBean bean = uploadCall.getBean();
        final PuffToken token = uploadCall.currentResponse();
        final PuffResponse result;
        final PuffResponse response;

        response = uploader.fetchUploadUrl(token.server, uploadCall.getRecord());
        long t2 = System.currentTimeMillis();
        if (statics != null) {
            statics.addNote(new TraceNote("GoogleUploader.fetchUploadUrlResult() :【 " + (t2 - t1) + " ,statusCode:" + response.statusCode + " 】"));
        }
        // A failed fetch returns at once, with the error tagged subStep "t". Only 200 and 201
        // count as success.
        if (!isSuccessCode(response.statusCode)) {
            if (response.error != null) {
                response.error.subStep = "t";
            }
            return response;
        }

        // 3. 上传文件
        String location = response.headers.get("location").get(0);
        // This stripped URL is recorded in the statistics and later returned as "data", while the
        // full location is used for the upload itself.
        String path = stripQuery(location);
        uploadCall.getRecord().urls.add(path);

        FileBlockReader reader;
        // The chunk size comes from the server settings, and the reader rounds it to a multiple of
        // 256 KiB.
        reader = new FileBlockReader(bean.getFilePath(), token.server.getChunkSize(), bean.getFileSize());
        // Block upload is used only when the file is larger than one block; otherwise the whole
        // file goes in a single request.
        if (reader.hasMoreBlocks()) {    // 3.1. 分块上传
            result = parallelUpload(location, token.server, uploadCall, reader);
            long t6 = System.currentTimeMillis();
            if (statics != null) {
                uploadCall.getRecord().addNote(new TraceNote("GoogleUploader.parallelUpload() :【 " + (t6 - t1) + " ,statusCode:" + (result != null ? result.statusCode : "null") + " 】"));
            }
        } else {
            // 3.2. 直接上传
            result = serialUpload(location, bean, uploadCall);
            long t6 = System.currentTimeMillis();
            if (statics != null) {
                uploadCall.getRecord().addNote(new TraceNote("GoogleUploader.serialUpload() :【 " + (t6 - t1) + " ,statusCode:" + (result != null ? result.statusCode : "null") + " 】"));
            }
        }
        // A null result skips the success handling and the final timing note.
        if (result == null) {
            return null;
        }
        // On success the response body is replaced by JSON holding the stripped path and the
        // token's access URL. 100% is reported here because the listener caps itself at 99%.
        if (isSuccessCode(result.statusCode)) {
            JSONObject res = new JSONObject();
            res.put("data", path);
            res.put("accessUrl", token.accessUrl);
            result.response = res;

            if (uploadCall.getCallback() != null) {
                Logger2.error("%s", "progress === > 100");
                uploadCall.getCallback().onUpdate(token.key, bean.getFileSize(), 100.0);
            }

        }
        else {
            if (result.error != null) {
                // Tagged "u" to set upload failures apart from URL fetch failures.
                result.error.subStep = "u";
            }
        }
        long t7 = System.currentTimeMillis();
        if (statics != null) {
            uploadCall.getRecord().addNote(new TraceNote("GoogleUploader.upload() :【 " + (t7 - t1) + " ,isSuccess:" + result.isSuccessful() + " 】"));
        }
        return result;
    }

    /**
     * Keeps only scheme, host and path, so the query, fragment, port and user info are dropped.
     */
    public final String stripQuery(String url) {
        Uri googleUrl = Uri.parse(url);
        return googleUrl.getScheme() + "://" + googleUrl.getHost() + googleUrl.getPath();
    }

    /**
     * Sends blocks one after another through BlockUploader, which uses the form client's HTTP
     * client, and returns the last block's response.
     */
    public final PuffResponse parallelUpload(String path, PuffServer server, UploadCall call, FileBlockReader reader) throws Exception {

        BlockUploader blockUploader = new BlockUploader(uploader, reader);

        // for statistics
        UploadStatistics statics = call.getRecord();
        return blockUploader.uploadFile(path, statics, new GoogleUploader.CancelCheck(call), new GoogleUploader.ProgressListener(call));
    }

    /**
     * Sends the whole file in one request through the form client, sized by file.length().
     */
    public final PuffResponse serialUpload(String path, PuffBean bean, UploadCall call) {
        File file = new File(bean.getFilePath());
        FormClient.FormRequest request = new FormClient.FormRequest(file, null, file.length());
        request.contentType = "application/octet-stream";
        // for statistics
        request.statistics = call.getRecord();
        return uploader.upload(path, request, new GoogleUploader.CancelCheck(call), new GoogleUploader.ProgressListener(call));
    }

    public final boolean isSuccessCode(int statisCode) {
        return statisCode == 200 || statisCode == 201;
    }

    /**
     * Turns write callbacks into progress updates. uploadedBytes holds the bytes accepted in
     * earlier blocks, and onWrite adds the bytes written in the current request.
     */
    public static class ProgressListener implements FormClient.ProgressListener {
        public UploadCall task;
        public long uploadedBytes = 0;
        public double progress = 0;

        public ProgressListener(UploadCall task) {
            this.task = task;
        }

        @Override
        public void onWrite(long bytesWritten) {

            double percentage;
            long fileSize = task.getBean().getFileSize();

            if (fileSize == 0) {
                percentage = 0;
            } else {
                // Example: fileSize 1000, uploadedBytes 512 and bytesWritten 200 give 0.712,
                // reported as 71.2.
                percentage = Math.min((uploadedBytes + bytesWritten) / (double) fileSize, 1);
            }

            long uploadedSize;
            // The size passed to the callback counts only the current request's bytes, clamped to
            // fileSize.
            if (fileSize > 0 && bytesWritten >= fileSize) {
                uploadedSize = fileSize;
            } else {
                uploadedSize = bytesWritten;
            }
            // 上传完成前进度最多到 99%
            if (percentage >= 0.9900000095367432) {
                percentage = 0.9900000095367432;
            }
            // Keeps reported progress from going down between calls, for example while a block is
            // resent after a 5xx reply.
            progress = Math.max(percentage, progress);

            UploadStatistics statics = task.getRecord();
            statics.bytesWritten = uploadedBytes + bytesWritten;

            final PuffToken token = task.currentResponse();
            if (task.getCallback() != null && token != null) {
                task.getCallback().onUpdate(token.key, uploadedSize, progress * 100);
                if (statics != null) {
                    Logger2.info("GoogleProgressCallback.onWrite() call --> bytesWritten = "
                            + bytesWritten + ", uploadedSize = " + uploadedSize + ", statics.uploadedSize = "
                            + statics.uploadedSize + ", fileSize = " + statics.fileSize + ", progress = " + percentage);
                }
            }
        }

        /**
         * BlockUploader calls this after each accepted block with the new committed offset.
         */
        public void setUploadedBytes(long uploadedBytes) {
            this.uploadedBytes = uploadedBytes;
        }
    }

    /**
     * Lets FormClient poll the call's cancel state. BlockUploader itself checks it only before
     * waiting to retry after a 5xx.
     */
    public static class CancelCheck implements FormClient.CancelSignal {
        public UploadCall task;

        public CancelCheck(UploadCall task) {
            this.task = task;
        }

        @Override
        public boolean isCancelled() {
            return task.isCanceled();
        }
    }
}
