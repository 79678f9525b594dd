package app.puff.upload.interceptor;

import com.renvozo.puff.Puff;

import puff.upload.UploadCall;

/**
 * Notes in the record whether the file goes up in one form request (mode 1) or in chunks
 * (mode 2), by the current server's threshold.
 */
public class ChunkInterceptor implements Interceptor {
    @Override
    public Puff.PuffResponse intercept(InterceptorChain chain) throws Exception {
        UploadCall call = chain.getCall();
        Puff.PuffToken token = call.currentResponse();
        if (token != null && token.server != null) {
            boolean chunked = call.getBean().getFileSize() > token.server.getThresholdSize();
            call.getRecord().uploadMode = chunked ? 2 : 1;
        }
        return chain.proceed(call);
    }
}
