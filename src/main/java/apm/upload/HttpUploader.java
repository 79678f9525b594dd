/*
 * Sends one packet body through the HttpExecutor to the context's upload URL and turns the answer
 * into an UploadResponse. A null body or an empty answer becomes an error response without any
 * post or parse. The session's exceptions and the file results are attached, a success records the
 * last upload time, and then the listener and the callback hear the outcome, in that order.
 */
package apm.upload;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import apm.upload.http.HttpExecutor;
import app.log.Logger2;

/** Sends one packet to the APM collector and reads its answer (code 0 is success). */
public class HttpUploader {
    private final HttpExecutor executor;

    public HttpUploader(HttpExecutor executor) {
        this.executor = executor;
    }

    public UploadResponse send(ApmContext context, UploadSession session, byte[] body,
                               ArrayList<JSONObject> fileList, UploadCallback callback) {
        UploadResponse response;
        if (body == null) {
            response = new UploadResponse();
            response.setErrorInfo("empty body");
        } else {
            String answer = executor.post(context.getUploadUrl(), body);
            if (TextUtils.isEmpty(answer)) {
                response = new UploadResponse();
                response.setErrorInfo("no answer");
            } else {
                response = UploadResponse.parse(answer);
            }
        }
        // Attached on every path, failures included, so the caller still gets the file results
        // when the post did not reach the collector.
        response.setExceptions(session.getExceptions());
        response.setFileUploadResult(fileList);
        // Read once, so the listener and the callback always get the same outcome.
        boolean success = response.isSuccess();
        if (success) {
            context.setLastUploadTime(System.currentTimeMillis());
        }
        if (Logger2.isDebug()) {
            Logger2.log("apm upload result: " + response);
        }
        if (context.getListener() != null) {
            context.getListener().onUploaded(null, success);
        }
        if (callback != null) {
            callback.onComplete(success, response);
        }
        return response;
    }
}
