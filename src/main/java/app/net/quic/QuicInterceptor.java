/*
 * OkHttp interceptor that sends calls through the shared Cronet engine when the call is tagged as
 * QUIC-enabled and its switch is on; all other calls proceed down the chain. executeQuic copies
 * the method, headers and buffered body into a Cronet request and starts it with a QuicCallback.
 * It then blocks until that callback completes. The executor field is handed to Cronet for both
 * the callbacks and the upload data provider.
 */
package app.net.quic;

import app.log.Logger2;
import app.upload.sdk.uploader.form.client.FormClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;
import org.chromium.net.impl.CronetExceptionImpl;

public class QuicInterceptor implements Interceptor {

    public ExecutorService executor;
    public UploadDataProvider uploadProvider;
    /**
     * Global switch: when false, every call goes through the normal chain whatever its tag says.
     */
    public boolean mQuicIntercept = true;


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        //判断请求是否可以使用 quic 头部，判断是否开启了 quic 网络
        boolean currentRequestEnableQuic = false;

        try {
            // The per-call flag comes from a FormClient.RequestResult tag; a missing tag, or any
            // exception while reading it, leaves QUIC off for this call.
            FormClient.RequestResult requestResult = chain.call().request().tag(FormClient.RequestResult.class);
            if (null != requestResult) {
                currentRequestEnableQuic = requestResult.enableQuic;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Logger2.logFormat("QuicInterceptor", "intercept(), mQuicIntercept = %b , currentRequestEnableQuic = %b ", mQuicIntercept, currentRequestEnableQuic);


        // Both the switch and the tag must be true. The QUIC path never calls chain.proceed, so
        // later interceptors and OkHttp's own network layer are skipped.
        return (mQuicIntercept && currentRequestEnableQuic) ? executeQuic(chain.call())
                : chain.proceed(chain.request());

    }


    public final Response executeQuic(Call call) throws IOException {

        Call currentRequest = call;
        String url = currentRequest.request().url().toString();
        Logger2.log("QuicInterceptor executeQuic url = " + url);
        QuicCallback quicCallback = new QuicCallback(this, call);

        UrlRequest.Builder builder = CronetHolder
                .getEngine()
                .newUrlRequestBuilder(url, quicCallback, executor)
                .allowDirectExecutor()
                .setHttpMethod(currentRequest.request().method());

        //添加请求头
        Headers headers = currentRequest.request().headers();
        // Headers are copied pair by pair, so repeated header names are preserved.
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.name(i), headers.value(i));
        }


        //处理 post 请求体
        RequestBody body = currentRequest.request().body();
        if (null != body) {
            MediaType mediaType = body.contentType();
            if (null != mediaType) {
                // Cronet rejects a request with upload data but no Content-Type header, so the
                // body's type is copied when it has one.
                builder.addHeader("Content-Type", mediaType.toString());
            }

            okio.Buffer buffer = new okio.Buffer(); //大文件会 OOM
            body.writeTo(buffer);
            UploadDataProvider provider = UploadDataProviders.create(buffer.readByteArray());
            // The provider is kept on the interceptor field, so that field reflects only the most
            // recent call's body.
            uploadProvider = provider;
            builder.setUploadDataProvider(provider, executor);
        }


        UrlRequest request = builder.build();
        // start returns at once and results arrive through quicCallback; awaitResponse then blocks
        // this thread until they do.
        request.start();
        quicCallback.recordTiming();
        try {
            return quicCallback.awaitResponse();

        } catch (Throwable e) {
            Logger2.error(e);
            // Every failure, including a wrapped Cronet error, is rethrown as a
            // CronetExceptionImpl, which is an IOException as the method signature requires.
            throw new CronetExceptionImpl("execute quic failed:" + e.getMessage(), e);
        }


    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }


}
