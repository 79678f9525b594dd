package app.analytics.event;

import androidx.annotation.RestrictTo;

/**
 * 模块开关状态监听器
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface EnableListener {
    /**
     * 当模块开关状态发生变更时回调
     *
     * @param enabled 是否开启
     */
    void onEnabledChanged(boolean enabled);
}
