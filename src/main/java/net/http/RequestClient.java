/*
 * Each HttpRequest is turned into an OkHttp request by toOkHttp, then run asynchronously with the
 * answer sent to an HttpCallback, run blocking with an HttpResponse returned, or run
 * asynchronously with its body streamed into the DownloadListener's file. The client takes
 * HttpClientManager's timeouts when this object is created; setConfig and applyConfig replace it
 * with a rebuilt copy that later calls use. Bodies with a ProgressListener are wrapped so the
 * bytes sent are counted as they are written.
 */
package net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** The account HTTP client, on OkHttp: asynchronous and blocking calls, and file downloads. */
public class RequestClient {
    /**
     * Read once at construction; a later HttpClientManager.init does not change this client.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(HttpClientManager.getInstance().getConfig().connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(HttpClientManager.getInstance().getConfig().readTimeout, TimeUnit.MILLISECONDS)
            .build();

    /** Uses the config's timeouts for the requests that follow. */
    public void setConfig(HttpClientConfig config) {
        // newBuilder keeps the client's other settings; calls already started go on with the old
        // client.
        client = client.newBuilder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** Uses the builder's timeout for the requests that follow. */
    public void applyConfig(HttpRequestBuilder builder) {
        // A zero or negative timeout leaves the client unchanged; a positive one caps each whole
        // call, from connect to the end of the body.
        if (builder.timeoutMillis > 0) {
            client = client.newBuilder()
                    .callTimeout(builder.timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    Request toOkHttp(HttpRequest request) {
        // HttpUrl.get throws IllegalArgumentException for an address it cannot parse, before any
        // call is made.
        HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
        for (Map.Entry<String, String> param : request.urlParams.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Files take precedence: with any file, the form fields join the same multipart body; with
        // only fields a url-encoded form is posted; with neither the request stays a GET.
        if (!request.files.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> field : request.forms.entrySet()) {
                form.addFormDataPart(field.getKey(), field.getValue());
            }
            for (Map.Entry<String, File> file : request.files.entrySet()) {
                form.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(file.getValue(), MediaType.parse("application/octet-stream")));
            }
            builder.post(withProgress(form.build(), request.progressListener));
        } else if (!request.forms.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : request.forms.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            builder.post(withProgress(form.build(), request.progressListener));
        }
        return builder.build();
    }

    /** The body, telling the listener (if any) the bytes written so far as it is sent. */
    static RequestBody withProgress(final RequestBody body, final ProgressListener listener) {
        if (listener == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // May be -1 when the body's length is unknown, and is passed to the listener as
                // is.
                final long total = contentLength();
                // Okio.buffer batches writes, so progress is reported per chunk reaching the real
                // sink, not per write the body makes.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(okio.Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        sent += byteCount;
                        listener.onProgress(sent, total);
                    }
                });
                body.writeTo(counting);
                // Without this flush the bytes still buffered, and their progress report, would
                // not reach the sink.
                counting.flush();
            }
        };
    }

    /** Sends the request in the background; a null callback ignores the answer. */
    public void enqueue(final HttpRequest request, final HttpCallback callback) {
        client.newCall(toOkHttp(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every status, errors included, goes to onResponse on OkHttp's worker thread; the
                // body is read whole as text and then closed.
                try (ResponseBody body = response.body()) {
                    if (callback != null) callback.onResponse(response.code(), response.headers().toMultimap(), body == null ? "" : body.string());
                }
            }
        });
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        // Blocks the calling thread; the body is read whole into memory before the response
        // closes.
        try (Response response = client.newCall(toOkHttp(request)).execute()) {
            ResponseBody body = response.body();
            return new HttpResponse(response.code(), body == null ? "" : body.string());
        }
    }

    /** Writes the answer's body to the listener's file, on a worker thread. */
    public void download(final HttpRequest request, final DownloadListener listener) {
        client.newCall(toOkHttp(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 stands for a call that got no response.
                listener.onFailure(request, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long start = System.currentTimeMillis();
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body fails with the status code, and no file
                    // is written.
                    if (!response.isSuccessful() || body == null) {
                        listener.onFailure(request, response.code(), new IOException("HTTP " + response.code()));
                        return;
                    }
                    long total = body.contentLength();
                    listener.onStart(start, total);
                    long written = 0;
                    // The file is created or overwritten; each read brings at most 8192 bytes and
                    // reports the running total, e.g. a 20000-byte body read in full chunks
                    // reports 8192, 16384, 20000.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(listener.filePath))) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            written += read;
                            listener.onProgress(written, total, System.currentTimeMillis() - start);
                        }
                    }
                    // Runs only after both streams have closed, so the file is complete when
                    // onFinish is told.
                    listener.onFinish(written, total, System.currentTimeMillis() - start);
                } catch (IOException e) {
                    // Read, write and file-open errors arrive here with the response's status
                    // code.
                    listener.onFailure(request, response.code(), e);
                }
            }
        });
    }
}
