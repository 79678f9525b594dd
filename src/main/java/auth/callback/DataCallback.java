package auth.callback;

import androidx.annotation.Nullable;

/**
 * 数据回调
 */
public interface DataCallback<T> {
    /**
     * 回调函数
     */
    public void onData( @Nullable T tunnel);
}
