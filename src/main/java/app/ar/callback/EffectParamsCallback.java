/*
 * Callback that hands over an MTEEEffectParams instance, which may be null.
 */
package app.ar.callback;

import androidx.annotation.Nullable;

import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * 获取MTEEEffectParams回调
 */
public interface EffectParamsCallback {

    void onEffectParams(@Nullable MTEEEffectParams params);
}
