package auth.callback;

import androidx.annotation.Nullable;

/**
 * 结果回调
 */
public interface ResultCallback<T> {
    /**
     * 回调函数
     * @param tunnel 封装数据载体
     */
    public void onResult(int code, String msg, @Nullable T tunnel);
}
