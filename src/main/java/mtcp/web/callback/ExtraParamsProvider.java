package mtcp.web.callback;

import java.util.Map;

/**
 * 提供额外参数设置
 */
public interface ExtraParamsProvider {

    /**
     * 回调额外参数
     * @return 额外参数
     */
    Map<String, String> getParams();
}
