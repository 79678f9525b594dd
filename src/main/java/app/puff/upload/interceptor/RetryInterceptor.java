package app.puff.upload.interceptor;

import com.renvozo.puff.Puff;

import app.puff.upload.log.Logger2;
import app.upload.sdk.result.CanceledResult;
import puff.upload.TraceNote;
import puff.upload.UploadCall;

/**
 * After the upload step: a failed attempt that the server may answer better elsewhere (network
 * error or 5xx) runs the chain again with the next token, while the attempt limit allows.
 */
public class RetryInterceptor implements Interceptor {
    @Override
    public Puff.PuffResponse intercept(InterceptorChain chain) throws Exception {
        UploadCall call = chain.getCall();
        Puff.PuffResponse response = chain.getResponse();
        if (response == null || response.isSuccessful() || call.isCanceled()) {
            return response;
        }
        int code = response.statusCode;
        boolean retryable = CanceledResult.isNetworkError(code) || CanceledResult.isRetryableError(code);
        if (!retryable || !call.canRetry() || call.nextResponse() == null) {
            return response;
        }
        Logger2.debug("retry upload with next token, attempt " + call.getAttemptCount());
        call.getRecord().addNote(new TraceNote("RetryInterceptor(code:" + code + ")"));
        return new InterceptorChain(call.getClient().copyInterceptors(), call).proceed(call);
    }
}
