package puff.upload.core;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.interceptor.PuffCommand;

import org.json.JSONObject;

import java.util.List;

import app.puff.store.PuffTokenStore;
import g.p.s.p.cache.FileHashKeyGenerator;
import app.puff.upload.interceptor.Interceptor;
import app.puff.upload.interceptor.InterceptorChain;
import app.puff.upload.log.Logger2;
import puff.upload.UploadCall;

/**
 * Gives the call its tokens: a still valid one from the token store, else new ones fetched
 * from the policy server (fetchUploadPolicies); tokens beyond the first are stored for the next
 * calls. A token command (preloadTokens) fetches tokens into the store and ends here.
 */
public abstract class BaseStrategyFetcher implements Interceptor {
    public static final int ERROR_TOKEN = -20001;

    public abstract List<PuffTokenStore.TokenItem> fetchUploadPolicies(UploadCall call, int count) throws Exception;

    public abstract String getLogTag();

    @Override
    public Puff.PuffResponse intercept(InterceptorChain chain) throws Exception {
        UploadCall call = chain.getCall();
        if (call.getBean() instanceof PuffCommand) {
            // A token preload: the fetched tokens are stored for the uploads that follow.
            PuffBean bean = call.getBean();
            List<PuffTokenStore.TokenItem> items;
            try {
                items = fetchUploadPolicies(call, 1);
            } catch (Exception e) {
                Logger2.error(e);
                return new Puff.PuffResponse(new Puff.PuffError("token", String.valueOf(e.getMessage()), ERROR_TOKEN));
            }
            PuffTokenStore.getInstance().saveTokens(bean.getModule(), bean.getFileType(), items);
            return new Puff.PuffResponse(200, new JSONObject());
        }
        if (call.currentResponse() == null) {
            PuffBean bean = call.getBean();
            PuffConfig config = call.getClientConfig();
            PuffTokenStore store = PuffTokenStore.getInstance();
            PuffTokenStore.TokenItem item = store.findValidToken(bean.getModule(), bean.getFileType(),
                bean.getFileExtension(), config.bypassCache);
            if (item == null) {
                List<PuffTokenStore.TokenItem> items;
                try {
                    items = fetchUploadPolicies(call, 1);
                } catch (Exception e) {
                    Logger2.error(e);
                    return new Puff.PuffResponse(new Puff.PuffError("token", String.valueOf(e.getMessage()), ERROR_TOKEN));
                }
                if (items == null || items.isEmpty()) {
                    return new Puff.PuffResponse(new Puff.PuffError("token", "no upload policy", ERROR_TOKEN));
                }
                item = items.get(0);
                if (items.size() > 1) {
                    store.saveTokens(bean.getModule(), bean.getFileType(), items.subList(1, items.size()));
                }
            }
            // Tokens read back from the store lose their transient key generator.
            for (Puff.PuffToken token : item.tokens) {
                if (token.server != null && token.server.getKeyGenerator() == null) {
                    token.server.setKeyGenerator(new FileHashKeyGenerator(token.server.name));
                }
            }
            call.setResponses(item.tokens);
            if (call.currentResponse() == null) {
                return new Puff.PuffResponse(new Puff.PuffError("token", "empty token list", ERROR_TOKEN));
            }
        }
        return chain.proceed(call);
    }
}
