/*
 * Sends a file to Azure as an append blob over the shared OkHttp client. One empty PUT creates the
 * blob, then each block from the AzureBlockReader is appended in order with a further PUT. The
 * running byte offset drives both the next read and the append position header. After each
 * accepted block the offset is pushed into the progress listener, so progress for the next block
 * starts from there. The loop stops on the first non-success status, after the last byte, or when
 * a read returns no data.
 */
package puff.upload.core.engine.uploader.azure;

import com.renvozo.puff.Puff;

import app.upload.sdk.uploader.form.client.FormClient;
import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

public class AzureParallelUploader extends AzureRequest {
    public AzureBlockReader blockReader;

    public AzureParallelUploader(FormClient client, AzureBlockReader reader) {
        super(client.getHttpClient());
        blockReader = reader;
    }

    public final Puff.PuffResponse appendBlock(Puff.PuffServer server,
                                     String signedUrl,
                                     byte[] data,
                                     long from,
                                     long to,
                                     long totalSize,
                                     UploadStatistics statics,
                                     FormClient.CancelSignal canceler,
                                     FormClient.ProgressListener progressListener) {

        HashMap<String, String> headers = new HashMap<>();
        // When the server carries headers, that same map is used and the two Azure headers below
        // are written into it, so they stay on the server's map across calls; the append position
        // is overwritten each time.
        if (server.headers != null) {
            headers = server.headers;
        }

        headers.put("x-ms-blob-type", "AppendBlob");
        // The service is asked to accept the write only when the blob currently ends at this
        // offset, so a block sent at the wrong position is rejected.
        headers.put("x-ms-blob-condition-appendpos", String.valueOf(from));

        FormClient.FormRequest request = new FormClient.FormRequest(null, data, to - from);
        request.contentType = "application/octet-stream";
        request.headers = headers;
        request.statistics = statics;

        RequestBody requestBody = RequestBody.create(MediaType.parse(request.contentType), request.bytes);
        // The wrapper is only added when there is progress to report or a cancel signal to check.
        if (progressListener != null || canceler != null) {
            requestBody = new FormClient.RequestBodyWrapper(requestBody, canceler, progressListener);
        }

        final Request.Builder builder = new Request.Builder();
        builder.url(signedUrl);
        builder.put(requestBody);

        return sendRequest(builder, request);
    }

    /**
     * @param server 上传服务配置
     */
    public Puff.PuffResponse uploadInBlocks(
            Puff.PuffServer server,
            String signedUrl,
            UploadStatistics statics,
            FormClient.CancelSignal canceler,
            final AzureUploader.AzureProgressListener listener) throws Exception {

        // create data blob
        Puff.PuffResponse response = appendBlock(server, signedUrl, new byte[0], 0, 0,
                blockReader.getTotalSize(), statics, canceler, listener);
        boolean isSuccess = false;
        if (response != null) {
            final int statusCode = response.statusCode;
            // Only 200 and 201 count as created; anything else, including a null response, returns
            // an error response carrying the status code (or -999) and a message.
            if (statusCode == 200 || statusCode == 201) {
                isSuccess = true;
                Logger2.debug("AzureParallelUploader, 文件创建成功");
            }
        }

        if (!isSuccess) {
            int errorCode = -999;
            String errorMsg = "Azure create file failed.";
            if (response != null) {
                errorCode = response.statusCode;
                if (response.error != null) {
                    errorMsg = response.error.message;
                }
            }
            Puff.PuffError errorObj = new Puff.PuffError("upload", errorMsg, errorCode);
            response = new Puff.PuffResponse(errorObj);
            Logger2.warn("AzureParallelUploader, 分块上传: 文件创建失败 errorCode = " + errorCode + " , errorMsg = " + errorMsg);
            return response;
        }

        // Bytes confirmed by the service. This is the offset for the next read and the next
        // append, and it starts at 0 after the empty creation PUT.
        long uploadedDataSize = 0;
        int ublockIndex = 0;

        for (boolean inserted = false; !inserted; ) {
            final byte[] data = blockReader.readBlock(uploadedDataSize);

            // An empty block ends the loop with a null result.
            if (data.length > 0) {
                response = appendBlock(server,
                        signedUrl + "&comp=appendblock",
                        data,
                        uploadedDataSize,
                        uploadedDataSize + data.length - 1,
                        blockReader.getTotalSize(),
                        statics, canceler, listener);
                Logger2.debug("AzureParallelUploader UploadBlock["
                        + ublockIndex
                        + " ], size = "
                        + data.length
                        + ", uploadedDataSize = ["
                        + uploadedDataSize + "], result = ["
                        + response.statusCode + "]");

                int statusCode = response.statusCode;
                Logger2.debug("AzureParallelUploader statusCode = " + statusCode
                        + " 当前 uploadedDataSize = "
                        + uploadedDataSize
                        + " , getFileSize = "
                        + blockReader.getTotalSize());

                if (statusCode == 200 || statusCode == 201) {
                    if (uploadedDataSize < blockReader.getTotalSize()) {
                        // Example with a 600 KiB file and 256 KiB blocks: offsets 0, 256 KiB and
                        // 512 KiB send 256, 256 and 88 KiB, and the loop ends once the offset
                        // reaches 600 KiB.
                        uploadedDataSize += data.length;
                        // listener must not be null here; the cumulative count lets its progress
                        // include earlier blocks.
                        listener.setUploadedBytes(uploadedDataSize);

                        ++ublockIndex;
                        if (uploadedDataSize < blockReader.getTotalSize()) {
                            Logger2.debug("AzureParallelUploader -> 继续上传");
                        } else {
                            listener.setUploadedBytes(uploadedDataSize);
                            inserted = true;
                        }
                    } else {
                        listener.setUploadedBytes(uploadedDataSize);
                        inserted = true;
                    }
                } else {
                    Logger2.debug("AzureParallelUploader, 发生错误，上传失败");
                    // A rejected block ends the loop, and its response is returned as the result.
                    inserted = true;
                }
            } else {
                response = null;
                inserted = true;
            }

        }

        return response;
    }

}
