/*
 * Receives Cronet's asynchronous callbacks for one request and turns them into a blocking OkHttp
 * Response. Redirects are followed, and the body is read in 64 KiB chunks into an in-memory
 * stream. On success the status, headers, negotiated protocol and body become a Response tied to
 * the original call. The outcome goes through a CompletableFuture on API 24 and above or a
 * ResultFuture below it, and awaitResponse blocks until one of them completes.
 */
package app.net.quic;

import android.annotation.SuppressLint;
import android.os.Build;

import app.lib.puff.service.ResultFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class QuicCallback extends UrlRequest.Callback {

    /**
     * Exactly one of future and fallbackResult is non-null, chosen by SDK level in the
     * constructor; complete and awaitResponse rely on this to pick their path.
     */
    public CompletableFuture<Response> future;
    public ResultFuture<Response> fallbackResult;
    public Call request;
    /**
     * Collects every chunk of the response body, so the full body is held in memory until
     * onSucceeded reads it whole.
     */
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * 1024 * 64 = 65,536 bytes per read buffer.
     */
    private static final int default_Snapshot_capacity = 1024 * 64;

    @SuppressLint("NewApi")
    public QuicCallback(QuicInterceptor quicInterceptor, Call request) {
        System.currentTimeMillis();
        this.request = request;
        // CompletableFuture exists only from API 24 (N), hence the SuppressLint and the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            future = new CompletableFuture();
        } else {
            fallbackResult = new ResultFuture<>();
        }
        ByteBuffer.allocateDirect(default_Snapshot_capacity);
    }

    public void recordTiming() {
        System.nanoTime();
    }


    /**
     * Blocks the caller until a callback completes the result; on the CompletableFuture path a
     * failure arrives wrapped in an ExecutionException.
     */
    public Response awaitResponse() throws Throwable {
        if (future != null) {
            return future.get();
        } else {
            return fallbackResult.await();
        }
    }

    @Override
    public void onRedirectReceived(UrlRequest urlRequest, UrlResponseInfo info, String newLocationUrl) {
        // Every redirect is followed without inspecting the new location.
        urlRequest.followRedirect();
    }

    @Override
    public void onResponseStarted(UrlRequest urlRequest, UrlResponseInfo info) {
        // Starts the read loop with a direct buffer; Cronet then calls onReadCompleted for each
        // filled buffer until the body ends.
        urlRequest.read(ByteBuffer.allocateDirect(default_Snapshot_capacity));
    }

    @Override
    public void onReadCompleted(UrlRequest urlRequest, UrlResponseInfo info, ByteBuffer byteBuffer) {
        // flip turns the buffer from Cronet's writing to reading, so limit becomes the byte count
        // received: 1,200 bytes read gives remaining() = 1200.
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        body.write(bytes, 0, bytes.length);
        // clear resets position and limit so the same buffer can be reused, and the next read must
        // be requested for the body to continue.
        byteBuffer.clear();
        urlRequest.read(byteBuffer);
    }

    /** The answer as OkHttp's response to the intercepted call, with Cronet's status, headers and body. */
    @Override
    public void onSucceeded(UrlRequest urlRequest, UrlResponseInfo info) {
        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, String> header : info.getAllHeadersAsList()) {
            headers.add(header.getKey(), header.getValue());
        }
        // OkHttp header lookup ignores case; a missing Content-Type leaves the body's media type
        // null.
        String type = headers.get("Content-Type");
        // A protocol containing "quic" or starting with "h3" maps to QUIC, and one starting with
        // "h2" maps to HTTP/2. Anything else, such as "http/1.1" or an empty string, maps to
        // HTTP/1.1.
        String negotiated = info.getNegotiatedProtocol();
        Protocol protocol = negotiated.contains("quic") || negotiated.startsWith("h3") ? Protocol.QUIC
                : negotiated.startsWith("h2") ? Protocol.HTTP_2 : Protocol.HTTP_1_1;
        complete(new Response.Builder()
                .request(request.request())
                .protocol(protocol)
                .code(info.getHttpStatusCode())
                .message(info.getHttpStatusText())
                .headers(headers.build())
                .body(ResponseBody.create(body.toByteArray(), type == null ? null : MediaType.parse(type)))
                .build(), null);
    }

    @Override
    public void onFailed(UrlRequest urlRequest, UrlResponseInfo info, CronetException error) {
        complete(null, error);
    }

    @Override
    public void onCanceled(UrlRequest urlRequest, UrlResponseInfo info) {
        complete(null, new IOException("quic request canceled"));
    }

    /**
     * Sends the outcome to whichever future exists. A non-null failure takes precedence, so
     * onFailed and onCanceled complete exceptionally and onSucceeded completes normally.
     */
    private void complete(Response response, Throwable failure) {
        if (future != null) {
            if (failure != null) {
                future.completeExceptionally(failure);
            } else {
                future.complete(response);
            }
        } else if (failure != null) {
            fallbackResult.setException(failure);
        } else {
            fallbackResult.set(response);
        }
    }
}
