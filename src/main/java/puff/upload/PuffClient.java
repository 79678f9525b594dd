/*
 * Upload client that creates UploadCall objects for beans and hands them to the process-wide
 * UploadDispatcher under a tag taken from its own hash code, so each client gets its own
 * CallDispatcher and its own running limit. Each call runs the interceptor list built here, and
 * copyInterceptors gives every execution its own copy of that list. cancelAll reaches only the
 * calls queued under this client's tag.
 */
package puff.upload;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffFileType;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.interceptor.PuffCommand;

import app.upload.prepare.PolicyTokenFetcher;
import app.upload.prepare.PrepareUploader;
import app.puff.upload.interceptor.ChunkInterceptor;
import app.puff.upload.interceptor.Interceptor;
import app.puff.upload.interceptor.ParamInterceptor;
import app.puff.upload.interceptor.RetryInterceptor;
import app.puff.upload.log.Logger2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PuffClient extends Puff {
    public final PuffConfig config;
    public UploadDispatcher dispatcher;
    public final List<Interceptor> interceptors = new LinkedList<>();

    public PuffClient(PuffConfig config) {
        this.config = config;
        initDispatcher();
        buildInterceptors();
    }

    public final synchronized void initDispatcher() {
        dispatcher = UploadDispatcher.getInstance();
    }

    public synchronized void enqueue(UploadCall call) {
        dispatcher.enqueueCall(call, getTag());
    }

    /**
     * Rebuilds only when the list is empty, because buildInterceptors appends and a second run
     * would add each interceptor twice.
     */
    public List<Interceptor> getInterceptors() {
        if (interceptors.isEmpty()) {
            buildInterceptors();
        }
        return interceptors;
    }

    @Override
    public void cancelAll() {
        Logger2.debug("业务方触发取消当前 所有的 上传任务！");
        UploadDispatcher dispatcher = this.dispatcher;
        if (dispatcher != null) {
            dispatcher.cancelByTag(getTag());
        }
    }

    @Override
    public List<Interceptor> copyInterceptors() {
        return new ArrayList<>(getInterceptors());
    }

    public PuffConfig getConfig() {
        return config;
    }

    /**
     * The tag is the hash code as text and keys the dispatcher map, so repeated enqueues and
     * cancelAll from the same client all reach the same CallDispatcher.
     */
    public String getTag() {
        return String.valueOf(this.hashCode());
    }

    // 上传拦截链 ...
    public List<Interceptor> buildInterceptors() {
        // Interceptors are added in chain order, with RetryInterceptor last.
        interceptors.add(new ParamInterceptor());
        interceptors.add(new PolicyTokenFetcher());
        interceptors.add(new ChunkInterceptor());
        interceptors.add(new PrepareUploader());
        interceptors.add(new RetryInterceptor());
        return interceptors;
    }

    @Override
    public Puff.PuffCall newCall(PuffBean bean) {
        Logger2.debugf("提交上传任务: %s", bean);
        return new UploadCall(this, bean);
    }

    @Override
    public PuffBean newPuffBean(String module, String filePath, PuffFileType fileType) {
        return new PuffBean(module, filePath, fileType, newPuffOption());
    }

    @Override
    public PuffBean newPuffBean(String module, String filePath) {
        return new PuffBean(module, filePath, newPuffOption());
    }

    @Override
    public PuffOption newPuffOption() {
        return config.defaultOption.copy();
    }

    @Override
    public void preloadTokens(String module, PuffFileType fileType, String fileExtension) {
        // Builds a path from the requested extension alone and wraps it in a PuffCommand with a
        // cancelable option. It then runs the command through the normal queue with no listener,
        // so the interceptor chain runs for that module, type and extension without a real file.
        final String fakePath = String.format("xxxxx.%s", fileExtension);
        PuffOption options = newPuffOption();
        options.setCancelable(true);
        PuffBean bean = new PuffCommand(module, fakePath, fileType, options);
        newCall(bean).execute(null);
    }

}
