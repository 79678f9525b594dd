/*
 * Checks the call's current token, then builds and initializes an uploader the first time the call
 * has none and stores it on the call, so later passes reuse it. On each pass it raises both call
 * counters, runs the upload, sets the result on the chain and proceeds. Subclasses supply the
 * callback given to the uploader and the tag used as the error source.
 */
package puff.upload.core;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;

import app.puff.upload.interceptor.Interceptor;
import app.puff.upload.interceptor.InterceptorChain;
import puff.upload.UploadCall;
import puff.upload.core.engine.uploader.ConfigurableUploader;
import puff.upload.core.engine.uploader.DefaultUploader;
import puff.upload.core.engine.uploader.Uploader;
import puff.upload.core.engine.uploader.azure.AzureUploader;
import upload.gcs.GoogleUploader;

/**
 * Sends the file with the call's current token: the bean's own uploader class when it names one,
 * the Azure or GCS uploader for those servers, else the form/chunk uploader. The session is kept on the call until the token changes.
 */
public abstract class BaseUploader implements Interceptor {

    public abstract Uploader.UploadCallback getCallback();

    public abstract String getLogTag();

    @Override
    public Puff.PuffResponse intercept(InterceptorChain chain) throws Exception {
        UploadCall call = chain.getCall();
        Puff.PuffToken token = call.currentResponse();
        // A missing token or server ends the chain here with the shared token error code, so no
        // later interceptor runs and no uploader is created.
        if (token == null || token.server == null) {
            return new Puff.PuffResponse(new Puff.PuffError(getLogTag(), "no token", BaseStrategyFetcher.ERROR_TOKEN));
        }
        Uploader session = call.getSession();
        // Only a call without a session gets a new uploader; a session already on the call keeps
        // the server and config it was initialized with.
        if (session == null) {
            session = createUploader(call.getBean(), token.server);
            session.init(token.server, call.getClientConfig(), getCallback());
            call.setSession(session);
        }
        // Both counters rise on every pass before the upload runs, whether the upload then
        // succeeds or fails.
        call.incrementAttemptCount();
        call.incrementCallCount();
        // The upload result is set on the chain before proceeding, so interceptors after this one
        // receive it.
        chain.setResponse(session.upload(call));
        return chain.proceed(call);
    }

    /**
     * A task class on the bean takes precedence over the server name; it is created through its
     * no-argument constructor, and any exception from that propagates out of intercept. Server
     * names are compared exactly, so "Azure" falls through to DefaultUploader.
     */
    public Uploader createUploader(PuffBean bean, Puff.PuffServer server) throws Exception {
        Class<? extends ConfigurableUploader> taskClass = bean.getTaskClass();
        if (taskClass != null) {
            ConfigurableUploader uploader = taskClass.newInstance();
            uploader.prepareBean(bean);
            return uploader;
        }
        if ("azure".equals(server.name)) {
            return new AzureUploader();
        } else if ("gcs".equals(server.name)) {
            return new GoogleUploader();
        }
        return new DefaultUploader();
    }
}
