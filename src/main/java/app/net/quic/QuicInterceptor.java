package app.net.quic;

import app.log.Logger2;
import app.lib.puff.upload.form.client.FormClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import l.c0;
import l.d0;
import l.f_2;
import l.v;
import l.x;
import l.y;

import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;
import org.chromium.net.impl.CronetExceptionImpl;

/**
 * Sends a request through Cronet over QUIC only when both mQuicIntercept and the request's own
 * enableQuic are true. Otherwise it passes the request on down the chain unchanged.
 */
public class QuicInterceptor implements x {

    public ExecutorService executor;
    public UploadDataProvider uploadProvider;
    public boolean mQuicIntercept = true;


    @Override
    public d0 a(x.a chain) throws IOException {
        //判断请求是否可以使用 quic 头部，判断是否开启了 quic 网络
        boolean currentRequestEnableQuic = false;

        // If the cast to RequestResult fails, the exception is printed and QUIC stays off for this
        // request.
        try {
            FormClient.RequestResult requestResult = (FormClient.RequestResult) chain.call().request().i();
            if (null != requestResult) {
                currentRequestEnableQuic = requestResult.enableQuic;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Logger2.logFormat("QuicInterceptor intercept(), mQuicIntercept = %b , currentRequestEnableQuic = %b ", mQuicIntercept, currentRequestEnableQuic);


        return (mQuicIntercept && currentRequestEnableQuic) ? executeQuic(chain.call())
                : chain.a(chain.request());

    }


    /**
     * Mirrors the request into a Cronet UrlRequest and blocks the calling thread until the
     * callback delivers the response.
     */
    public final d0 executeQuic(f_2 call) throws IOException {

        f_2 currentRequest = call;
        String url = currentRequest.request().k().toString();
        Logger2.log("QuicInterceptor executeQuic url = " + url);
        QuicCallback quicCallback = new QuicCallback(this, call);

        UrlRequest.Builder builder = CronetHolder
                .getEngine()
                .newUrlRequestBuilder(url, quicCallback, executor)
                .allowDirectExecutor()
                .setHttpMethod(currentRequest.request().g());

        //添加请求头
        v headers = currentRequest.request().e();
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.d(i), headers.m(i));
        }


        //处理 post 请求体
        c0 body = currentRequest.request().a();
        if (null != body) {
            // Content-Type is taken from the body's media type and added after the copied request
            // headers.
            y mediaType = body.b();
            if (null != mediaType) {
                builder.addHeader("Content-Type", mediaType.toString());
            }

            m.b buffer = new m.b(); //大文件会 OOM
            body.j(buffer);
            // uploadProvider is overwritten on every call that has a body.
            uploadProvider = UploadDataProviders.create(buffer.r());
            builder.setUploadDataProvider(uploadProvider, executor);
        }


        UrlRequest request = builder.build();
        request.start();
        quicCallback.recordTiming();
        // Any failure while waiting is logged and rethrown as CronetExceptionImpl. That is an
        // IOException, so callers see an I/O failure.
        try {
            return quicCallback.awaitResponse();

        } catch (Throwable e) {
            Logger2.error(e);
            throw new CronetExceptionImpl("execute quic failed:" + e.getMessage(), e);
        }


    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }


}
