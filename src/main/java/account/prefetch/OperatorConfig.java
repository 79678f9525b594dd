/*
 * Base for an operator prefetch configuration: a non-null key fixed at construction plus the
 * parameter map each subclass builds for the request.
 */
package account.prefetch;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 本机号码预取 configuration 的抽象类
 */
public abstract class OperatorConfig {
    @NonNull
    public final String key;

    public OperatorConfig(@NonNull String key) {
        this.key = key;
    }

    /**
     * 预取所需的参数
     */
    @NonNull
    public abstract Map<String, String> getParams();

    @NonNull
    public String getKey() {
        return key;
    }
}
