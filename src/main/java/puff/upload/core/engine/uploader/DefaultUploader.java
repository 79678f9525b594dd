/*
 * Uploads a call through a form upload engine built in init, which must run before upload because
 * upload uses the engine and server it stores. upload first fills in a User-Agent header. It then
 * hands the engine the call's data plus a cancel checker and a progress callback, both of which
 * read live state from the call. Progress reported during writing stops at 95%. Only a successful
 * response triggers the final 100% update with the full file size, after which a timing note is
 * added to the call's statistics.
 */
package puff.upload.core.engine.uploader;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;

import puff.upload.TraceNote;
import puff.upload.UploadCall;
import app.upload.sdk.uploader.form.client.DefaultFormClient;
import app.upload.sdk.uploader.form.client.FormClient;
import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;

import java.util.Map;

public class DefaultUploader implements Uploader {

    public Puff.PuffServer request;
    public upload.form.Uploader uploadEngine;

    @Override
    public Puff.PuffResponse upload(final UploadCall call) throws Exception {
        long startTime = System.currentTimeMillis();
        applyUserAgent(call);

        Puff.PuffResponse response = uploadEngine.upload(request,
                call.getConfig(),
                call.getBean(),
                call.getRecord(),
                call.currentResponse(),
                new CancelChecker(call),
                new ProgressCallback(call),
                call.getCallback());

        // 获取最终进度
        if (response != null && response.isSuccessful() && call.getCallback() != null) {
            PuffBean bean = call.getBean();
            Puff.PuffToken token = call.currentResponse();

            // Without a current token there is no key to report against, so the 100% update is
            // skipped.
            if (token != null) {
                call.getCallback().onUpdate(token.key, bean.getFileSize(), 100d);
            }
        }

        if (call.getRecord() != null) {
            call.getRecord().addNote(new TraceNote("MeituUploader2.startUpload() :【 " + (System.currentTimeMillis() - startTime) + " ,statusCode:" + (response != null ? response.statusCode : "null") + " 】"));
        }

        return response;
    }

    @Override
    public void init(final Puff.PuffServer server, final PuffConfig conf, UploadCallback callback) throws Exception {
        // The OkHttp client is passed to the callback only when the engine's client is a
        // DefaultFormClient; otherwise onInitialized is not called.
        uploadEngine = upload.form.Uploader.create(server, conf);
        request = server;

        if (callback != null) {
            FormClient client = uploadEngine.getClient();
            if (client instanceof DefaultFormClient) {
                callback.onInitialized(this, ((DefaultFormClient) client).getHttpClient());
            }
        }
    }

    /**
     * 设置 userAgent
     */
    public final void applyUserAgent(UploadCall task) {
        PuffBean uploadBean = task.getBean();
        PuffOption puffOption = uploadBean.getPuffOption();
        Map<String, String> headers = puffOption.getHeaders();

        // header 里面没有才处理
        if (headers.containsKey("User-Agent") == false) {
            headers.put("User-Agent", puffOption.getUserAgent());
        }
    }

    public static class ProgressCallback implements FormClient.ProgressListener {

        public UploadCall task;

        public ProgressCallback(UploadCall task) {
            this.task = task;
        }

        @Override
        public void onWrite(long bytesWritten) {
            long uploadSize = task.getBean().getFileSize();
            long uploadedSize = bytesWritten;
            double progress = 0;
            // A nonzero progress already stored on the bean takes priority over the byte ratio.
            if (task.getBean().getProgress() != 0) {
                progress = task.getBean().getProgress();
            }

            if (uploadSize > 0 && progress == 0 && bytesWritten > 0) {
                progress = bytesWritten * 1.0 / uploadSize;
            }
            // Capped so writing alone never reports more than 95%: with fileSize 1000, 400 bytes
            // gives 40.0, but 1000 bytes gives 95.0.
            if (progress >= 0.95) {
                progress = 0.95;
            }
            // The reported byte count never exceeds the file size, even if more bytes were
            // written.
            if (uploadSize > 0 && bytesWritten >= uploadSize) {
                uploadedSize = uploadSize;
            }
            UploadStatistics statics = task.getRecord();
            statics.bytesWritten = bytesWritten;
            Puff.PuffToken token = task.currentResponse();

            if (task.getCallback() != null && token != null) {
                task.getCallback().onUpdate(token.key, uploadedSize, progress * 100);

                if (statics != null) {
                    Logger2.debug("ProgressCallback.onWrite() call --> bytesWritten = "
                            + bytesWritten
                            + ", uploadedSize = "
                            + uploadedSize
                            + ", statics.uploadedSize = "
                            + statics.uploadedSize
                            + ", fileSize = " + statics.fileSize
                            + ", progress = "
                            + progress);
                }

            }
        }
    }

    public static class CancelChecker implements FormClient.CancelSignal {

        public UploadCall task;

        public CancelChecker(UploadCall task) {
            this.task = task;
        }

        @Override
        public boolean isCancelled() {
            // Reads the call's cancel flag anew at each check, so a cancel made after the upload
            // starts is seen.
            return task.isCanceled();
        }
    }
}
