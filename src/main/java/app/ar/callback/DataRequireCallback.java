package app.ar.callback;

import androidx.annotation.Nullable;

import effect.params.PublicConfigWriter;

/**
 * 数据需求回调接口。
 */
public interface DataRequireCallback {

    /**
     * 执行回调。
     */
    void onRequireData(@Nullable PublicConfigWriter configWriter);
}
