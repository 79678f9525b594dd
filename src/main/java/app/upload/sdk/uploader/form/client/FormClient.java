package app.upload.sdk.uploader.form.client;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.upload.service.UploadStatistics;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The HTTP side of an upload: sends one request (a form with a file, or raw bytes) to one url and
 * answers with the server's response.
 */
public abstract class FormClient {
    /** Turned off once a request failed over from a QUIC address. */
    public volatile boolean quicEnabled = true;
    public final FailureRecorder recorder = new FailureRecorder();

    public abstract Puff.PuffResponse upload(String url, FormRequest request, boolean quic,
                                             @Nullable CancelSignal cancelSignal,
                                             @Nullable ProgressListener progressListener);

    /** A request sent as it is (no QUIC), e.g. to a signed storage url. */
    public Puff.PuffResponse upload(String url, FormRequest request,
                                    @Nullable CancelSignal cancelSignal,
                                    @Nullable ProgressListener progressListener) {
        return upload(url, request, false, cancelSignal, progressListener);
    }

    /** A chunk request of the resumable protocol: the request's bytes as the body. */
    public Puff.PuffResponse post(String url, FormRequest request, boolean quic,
                                  @Nullable CancelSignal cancelSignal,
                                  @Nullable ProgressListener progressListener) {
        return upload(url, request, quic && quicEnabled, cancelSignal, progressListener);
    }

    public abstract OkHttpClient getHttpClient();

    public FailureRecorder getRecorder() {
        return recorder;
    }

    /** Counts the failed requests per server, and those among them sent over QUIC. */
    public static class FailureRecorder {
        public final Map<String, Integer> failures = new HashMap<>();
        public int quicFailures;

        public synchronized void recordFailure(boolean quic, Puff.PuffResponse response, String serverName) {
            Integer count = failures.get(serverName);
            failures.put(serverName, count == null ? 1 : count + 1);
            if (quic) {
                quicFailures++;
            }
        }
    }

    /** Asked while the body is written; true stops the request. */
    public interface CancelSignal {
        boolean isCancelled();
    }

    /** Told the number of body bytes written so far. */
    public interface ProgressListener {
        void onWrite(long bytesWritten);
    }

    /**
     * One request: a file (sent as a multipart form with params) or bytes (sent as the body).
     */
    public static class FormRequest {
        public final File file;
        public final byte[] bytes;
        public final byte[] body;
        public final long size;
        public Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public String fileName;
        public String mimeType;
        public String contentType;
        public UploadStatistics statistics;

        public FormRequest(File file, byte[] bytes, long size) {
            this.file = file;
            this.bytes = bytes;
            this.body = bytes;
            this.size = size;
        }
    }

    /** Tag of a request; the client's interceptor fills in the server's request id. */
    public static class RequestResult {
        public String requestId;
        public int statusCode;
        /** Whether the request may go through QUIC (QuicInterceptor). */
        public boolean enableQuic;
    }

    /**
     * Wraps a body so that each write reports progress and checks for cancellation.
     */
    public static class RequestBodyWrapper extends RequestBody {
        public final RequestBody delegate;
        public final CancelSignal cancelSignal;
        public final ProgressListener listener;

        public RequestBodyWrapper(RequestBody delegate, CancelSignal cancelSignal, ProgressListener listener) {
            this.delegate = delegate;
            this.cancelSignal = cancelSignal;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        throw new IOException("upload canceled");
                    }
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onWrite(written);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
