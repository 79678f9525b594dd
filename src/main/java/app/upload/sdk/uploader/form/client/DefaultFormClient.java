/*
 * Sends upload requests over a per-instance OkHttp client and turns each answer or I/O failure
 * into a Puff response. upload builds a multipart, raw-file or byte body from the FormRequest and
 * tags the call with a RequestResult. The network interceptor fills that tag with the status and
 * request id, and upload then parses the answer as JSON. fetchUploadUrl starts a resumable session
 * with an empty request and leaves the sending to upload.
 */
package app.upload.sdk.uploader.form.client;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.net.quic.QuicInterceptor;

import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.UploadStatistics;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * FormClient over OkHttp. Timeouts come from the server's settings; the request id of each
 * answer (header X-Reqid) is put into the request's RequestResult tag.
 */
public class DefaultFormClient extends FormClient {
    public final OkHttpClient httpClient;
    public final boolean preferQuic;

    public DefaultFormClient(Puff.PuffServer server, PuffConfig config) {
        this(server, config.preferQuic, config.readTimeoutMillis);
    }

    /**
     * Each instance builds its own client with a QUIC interceptor running on a new cached thread
     * pool. The read timeout comes from the caller, and the connect and write timeouts come from
     * the server.
     */
    public DefaultFormClient(Puff.PuffServer server, boolean preferQuic, long readTimeoutMillis) {
        this.preferQuic = preferQuic;
        QuicInterceptor quicInterceptor = new QuicInterceptor();
        quicInterceptor.setExecutor(Executors.newCachedThreadPool());
        this.httpClient = new OkHttpClient.Builder()
            .addInterceptor(quicInterceptor)
            .connectTimeout(server.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS)
            .writeTimeout(server.getWriteTimeoutMillis(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(chain -> {
                // Requests without a RequestResult tag pass through untouched. With one, X-Reqid
                // (null when absent) and the status are recorded before the response goes back up
                // the chain.
                Response response = chain.proceed(chain.request());
                RequestResult result = chain.request().tag(RequestResult.class);
                if (result != null) {
                    result.requestId = response.header("X-Reqid");
                    result.statusCode = response.code();
                }
                return response;
            })
            .build();
    }

    /**
     * Opens a resumable upload session at the server's url; the answer's location header names
     * the session url that the blocks go to.
     */
    public Puff.PuffResponse fetchUploadUrl(Puff.PuffServer server, UploadStatistics statistics) {
        // The request carries only an empty byte array. The start header, as in Google Cloud
        // Storage's resumable protocol, asks the server to open a session rather than take data.
        FormRequest request = new FormRequest(null, new byte[0], 0);
        request.statistics = statistics;
        // Server headers go in first, so the resumable start header below overrides any value they
        // hold under that name.
        if (server.headers != null) {
            request.headers.putAll(server.headers);
        }
        request.headers.put("x-goog-resumable", "start");
        return upload(server.url, request, null, null);
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public Puff.PuffResponse upload(String url, FormRequest request, boolean quic,
                                    @Nullable CancelSignal cancelSignal,
                                    @Nullable ProgressListener progressListener) {
        // mimeType beats contentType; with neither, the body is sent as application/octet-stream.
        MediaType type = MediaType.parse(request.mimeType != null ? request.mimeType
            : request.contentType != null ? request.contentType : "application/octet-stream");
        RequestBody body;
        // Params are sent only with a file: they become form fields ahead of the part named
        // "file", and null values are dropped. Without a file, the params are ignored and only the
        // bytes form the body.
        if (request.file != null && !request.params.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (param.getValue() != null) {
                    form.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            // The part's file name falls back to the file's own name.
            String name = request.fileName != null ? request.fileName : request.file.getName();
            form.addFormDataPart("file", name, RequestBody.create(request.file, type));
            body = form.build();
        } else if (request.file != null) {
            body = RequestBody.create(request.file, type);
        } else {
            body = RequestBody.create(request.bytes != null ? request.bytes : new byte[0], type);
        }
        // The body goes through RequestBodyWrapper together with the cancel signal and progress
        // listener, and either may be null.
        Request.Builder builder = new Request.Builder().url(url)
            .post(new RequestBodyWrapper(body, cancelSignal, progressListener));
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            // Entries with a null key or value are skipped, and header() replaces an earlier value
            // of the same name.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // The same object is read back by the network interceptor, which fills requestId and
        // statusCode during execute.
        RequestResult result = new RequestResult();
        result.enableQuic = quic;
        builder.tag(RequestResult.class, result);

        Puff.PuffResponse response;
        try (Response okResponse = httpClient.newCall(builder.build()).execute()) {
            // The whole body is read as text. An empty body counts as an empty JSON object, so a
            // 2xx answer with no content still succeeds.
            String text = okResponse.body() != null ? okResponse.body().string() : "";
            JSONObject json = null;
            try {
                json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (Exception notJson) {
                Logger2.debug("upload answer is no JSON object: " + text);
            }
            // A 2xx answer whose body is no JSON object becomes an error response that carries the
            // 2xx code and the raw text.
            if (okResponse.isSuccessful() && json != null) {
                response = new Puff.PuffResponse(okResponse.code(), json);
            } else {
                // The JSON "error" field is the message when present, else the raw body: a 403
                // answer of {"error":"expired"} gives "expired".
                String message = json != null ? json.optString("error", text) : text;
                Puff.PuffError error = new Puff.PuffError("upload", message, okResponse.code());
                response = new Puff.PuffResponse(error);
            }
            // Headers are copied into success and error responses alike.
            response.headers.putAll(okResponse.headers().toMultimap());
        } catch (IOException e) {
            // A cancel that surfaces as an IOException is reported as -2 instead of its network
            // code. Otherwise the exception class picks the code, so a SocketTimeoutException
            // gives -1001.
            int code = cancelSignal != null && cancelSignal.isCancelled()
                ? CanceledResult.CODE_CANCELED : CanceledResult.getErrorCode(e);
            response = new Puff.PuffResponse(new Puff.PuffError("upload", e.toString(), code));
        }
        // This runs after the try, so failures get the request id too; it is null when no answer
        // arrived. Only non-null ids are added to the statistics.
        response.requestId = result.requestId;
        if (request.statistics != null && result.requestId != null) {
            request.statistics.requestIds.add(result.requestId);
        }
        return response;
    }
}
