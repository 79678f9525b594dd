package app.puff.upload.interceptor;

import com.renvozo.puff.Puff;

/**
 * One step of an upload call (params, token, chunking, upload, retry). A step either answers
 * itself or hands on with chain.proceed.
 */
public interface Interceptor {
    Puff.PuffResponse intercept(InterceptorChain chain) throws Exception;
}
