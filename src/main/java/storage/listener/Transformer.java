package storage.listener;

import androidx.annotation.NonNull;

/**
 * Maps one input to one output. Implementations must never return null.
 */
public interface Transformer<In, Out> {
    /**
     * 输出
     *
     * @param input 输入值
     * @return 输出结果
     */
    @NonNull
    Out apply(In input);
}
