package app.net.quic;

import android.annotation.SuppressLint;
import android.os.Build;

import app.lib.puff.service.ResultFuture;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import l.d0;
import l.f_2;

import org.chromium.net.UrlRequest;

/**
 * The response arrives through future on API 24+, where CompletableFuture exists, or through
 * fallbackResult on older releases. Exactly one of the two is non-null.
 */
public class QuicCallback extends UrlRequest.Callback {

    public CompletableFuture<d0> future;
    public ResultFuture<d0> fallbackResult;
    public f_2 request;
    private static final int default_Snapshot_capacity = 1024 * 64;

    @SuppressLint("NewApi")
    public QuicCallback(QuicInterceptor quicInterceptor, f_2 request) {
        System.currentTimeMillis();
        this.request = request;
        if (Build.VERSION.SDK_INT >= 24) {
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
     * Blocks the calling thread until whichever future was created is completed. A failure
     * surfaces as a Throwable.
     */
    public d0 awaitResponse() throws Throwable {
        if (future != null) {
            return future.get();
        } else {
            return fallbackResult.await();
        }
    }


}
