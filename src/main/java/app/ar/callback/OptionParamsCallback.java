/*
 * Callback that hands over an MTEEOptionParams instance, which may be null.
 */
package app.ar.callback;

import androidx.annotation.Nullable;

import com.renvozo.mtee.option.MTEEOptionParams;

/**
 * 获取MTEEOptionParams回调
 */
public interface OptionParamsCallback {
    void onOptionParams(@Nullable MTEEOptionParams params);
}
