package app.puff.upload.interceptor;

import com.renvozo.puff.Puff;

import java.util.List;

import puff.upload.UploadCall;

/**
 * Runs the interceptors of one call in order. The upload step leaves its response here for the
 * steps after it.
 */
public class InterceptorChain {
    public final List<Interceptor> interceptors;
    public final UploadCall call;
    public final int index;
    public Puff.PuffResponse response;

    public InterceptorChain(List<Interceptor> interceptors, UploadCall call) {
        this(interceptors, call, 0, null);
    }

    private InterceptorChain(List<Interceptor> interceptors, UploadCall call, int index,
                             Puff.PuffResponse response) {
        this.interceptors = interceptors;
        this.call = call;
        this.index = index;
        this.response = response;
    }

    public UploadCall getCall() {
        return call;
    }

    public Puff.PuffResponse getResponse() {
        return response;
    }

    public void setResponse(Puff.PuffResponse response) {
        this.response = response;
    }

    /** Runs the next interceptor; past the last one the response given so far is the answer. */
    public Puff.PuffResponse proceed(UploadCall call) throws Exception {
        if (index >= interceptors.size()) {
            return response;
        }
        InterceptorChain next = new InterceptorChain(interceptors, call, index + 1, response);
        return interceptors.get(index).intercept(next);
    }
}
