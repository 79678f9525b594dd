package app.puff.upload.interceptor;

import android.text.TextUtils;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.interceptor.PuffCommand;

import java.io.File;

import app.upload.sdk.result.CanceledResult;

/**
 * Checks the bean before anything is sent: a module, and a readable file unless the bean is a
 * token command.
 */
public class ParamInterceptor implements Interceptor {
    @Override
    public Puff.PuffResponse intercept(InterceptorChain chain) throws Exception {
        PuffBean bean = chain.getCall().getBean();
        if (TextUtils.isEmpty(bean.getModule())) {
            return CanceledResult.tokenError("module is empty");
        }
        if (!(bean instanceof PuffCommand)) {
            String path = bean.getFilePath();
            if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
                return CanceledResult.fileError("file dose not exist: " + path);
            }
        }
        return chain.proceed(chain.getCall());
    }
}
