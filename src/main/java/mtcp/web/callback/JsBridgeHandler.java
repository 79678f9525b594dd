package mtcp.web.callback;

import android.content.Context;
import android.webkit.WebView;

import app.webview.js.RequestConfig;

import java.util.HashMap;

/**
 * JS桥消息分发接口
 */
public interface JsBridgeHandler {
    /**
     * 同步消息分发
     *
     * @param activity 所在的activity
     * @param method 同步方法
     * @param dataMap 参数
     * @param requestConfig 配置数据
     * @return 返回的jsonString
     */
    String handleSync(Context activity, String method, HashMap<String, String> dataMap, RequestConfig requestConfig);


    /**
     * 异步消息分发
     */
    String handleAsync(Context activity, String method, HashMap<String, String> dataMap,
                       HashMap<String, String> extraParams, RequestConfig requestConfig);

    /**
     * 供外部进行js注入
     */
    void inject(Context activity, WebView webView, String s);
}
