package account.prefetch;

import androidx.annotation.NonNull;

import com.renvozo.library.account.open.MobileOperator;

/**
 * 获取本机号码结果回调
 */
public interface OperatorCallback<T extends OperatorConfig> {

    /**
     * 获取成功
     *
     * @param handler 运营商
     * @param key     对应的配置
     */
    void onSuccess(@NonNull MobileOperator handler, @NonNull T key);


    /**
     * 获取失败
     */
    void onFailure(MobileOperator handler);
}
