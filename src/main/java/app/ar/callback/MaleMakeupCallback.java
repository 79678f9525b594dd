package app.ar.callback;

import androidx.annotation.Nullable;

import com.renvozo.mtee.option.MTEEMaleMakeupOption;

/**
 * 男士美妆选项回调
 */
public interface MaleMakeupCallback {
    /**
     * 男士美妆选项信息
     */
    void onMaleMakeup(@Nullable MTEEMaleMakeupOption maleMakeupOption);
}
