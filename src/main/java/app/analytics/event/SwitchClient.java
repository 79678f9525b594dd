package app.analytics.event;

import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.Switcher;

/**
 * Gives read access to switch states and identity values. Implementations may refuse setEnabled,
 * as ProviderSwitchClient only logs it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface SwitchClient {

    /**
     * 调整开关作用域状态
     *
     * @param enable   是否开启
     * @param switches 指定的开关
     */
    void setEnabled(boolean enable, Switcher... switches);

    /**
     * 查询开关作用域状态
     *
     * @param switcher 调整的开关
     * @return {@code true}表示开关开启，{@code false}表示开启已关闭
     */
    boolean isEnabled(Switcher switcher);

    /**
     * 查询一级身份码
     */
    String getPrimaryId();

    /**
     * 查询二级身份码
     */
    String getSecondaryId();

    /**
     * 查询附属状态
     */
    int getStatus();
}
