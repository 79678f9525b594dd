/*
 * Uploads a file to a resumable upload URL as a series of PUT requests, one block per request.
 * uploadFile reads the block at the current offset, sends it through uploadBlock with a
 * Content-Range header, and uses the status code to advance, retry or stop. uploadBlock builds the
 * OkHttp request and passes it to the inherited executeRequest, which turns the reply into a
 * PuffResponse. After each accepted block the listener gets the committed offset, so it can add
 * in-flight bytes on top.
 */
package upload.gcs;

import com.renvozo.puff.Puff.PuffResponse;

import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;
import app.upload.sdk.uploader.form.client.FormClient;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

public class BlockUploader extends HttpUploader {

    public FileBlockReader reader;

    public BlockUploader(FormClient client, FileBlockReader reader) {
        super(client.getHttpClient());
        this.reader = reader;
    }

    public final PuffResponse uploadBlock(String uploadUrl, byte[] data, long from, long to,
                                          long totalSize, UploadStatistics statistics,
                                          FormClient.CancelSignal cancelSignal, FormClient.ProgressListener listener) {
        // 1. Create request
        HashMap<String, String> headers = new HashMap<>();
        // Inclusive byte range: the first 262144-byte block of a 1000000-byte file gives
        // 0-262143/1000000.
        headers.put("Content-Range", " bytes " + from + "-" + (to) + "/" + totalSize);
        // to - from + 1 equals data.length, because uploadFile derives to from the block length.
        FormClient.FormRequest request = new FormClient.FormRequest(null, data, (to - from + 1));
        request.contentType = "application/octet-stream";
        request.headers = headers;
        request.statistics = statistics;

        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody requestBody = RequestBody.create(mediaType, request.body);

        // 2. Listening progress.
        if (listener != null || cancelSignal != null) {
            //带进度
            requestBody = new FormClient.RequestBodyWrapper(requestBody, cancelSignal, listener);
        }

        // 3. Build request
        Request.Builder builder = new Request.Builder();
        builder.url(uploadUrl);
        builder.put(requestBody);

        // 4. Execute upload
        PuffResponse result = executeRequest(builder, request);

        return result;
    }

    /**
     * Exponential backoff with up to one second of jitter. Retry 0 waits 1000–2000 ms, 1 waits
     * 2000–3000 ms and 2 waits 4000–5000 ms. Retry 3 or more returns -1 to stop, and no returned
     * delay ever reaches the 50000 ms cap.
     */
    public final long getRetryDelay(int retry) {
        if (retry >= 3) {
            return -1L;
        } else {
            final long delay = (long) Math.min(
                    1000 * Math.pow(2, retry) + 1000 * Math.random(), 50000);
            return delay;
        }
    }

    public PuffResponse uploadFile(String uploadUrl, UploadStatistics statics, FormClient.CancelSignal cancelSignal, GoogleUploader.ProgressListener listener) throws Exception {
        long offset = 0;
        boolean isFinished = false;
        // No case resets this counter, so it counts retries over the whole file, not per block; a
        // fourth 5xx anywhere ends the upload.
        int retry = 0;
        PuffResponse result = null;
        byte[] data;
        int size = 0;

        while (!isFinished) {
            data = reader.readBlock(offset);

            long from = offset;
            long to = offset + data.length - 1;
            long totalSize = reader.getTotalSize();

            result = uploadBlock(uploadUrl, data, from, to, totalSize, statics, cancelSignal, listener);
            Logger2.info("UploadBlock[" + size + " ], size = " + data.length + ", result = [" + result.statusCode + "]");

            switch (result.statusCode) {
                case 200:
                case 201:
                    size++;
                    offset += data.length;
                    listener.setUploadedBytes(offset);
                    isFinished = true;

                    break;

                // 如果不是完整的片段
                case 308: {
                    // 308 means the block was kept and more is expected, so the offset moves past
                    // it and the next pass reads the following block.
                    size++;
                    offset += data.length;
                    listener.setUploadedBytes(offset);
                }
                break;

                // 需要重试的错误码
                case 500:
                case 503: {
                    // The offset is left unchanged, so after the delay the same block is read and
                    // sent again.
                    long wait = getRetryDelay(retry);
                    boolean cancelled = (cancelSignal != null && cancelSignal.isCancelled());
                    // When retries run out or the call is cancelled, the loop stops and this 5xx
                    // response is returned.
                    if (wait <= 0 || cancelled) {
                        isFinished = true;
                        break;
                    }
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        Logger2.printStackTrace(e);
                        // Restores the interrupt flag that the catch cleared.
                        Thread.currentThread().interrupt();
                        isFinished = true;
                        break;
                    }
                    retry++;
                }
                break;

                // Any other status ends the loop and is returned unchanged.
                default:
                    isFinished = true;
            }
        }
        return result;
    }
}
