/*
 * Holds a URL with its parameters, in either string-only or typed form.
 */
package app.webview.js;

import java.util.HashMap;

public class ResultData {
    public String url;

    /**
     * @deprecated 建议使用 {@link #objectParams}
     */
    @Deprecated
    public HashMap<String, String> stringParams;

    /** 建议使用此参数, 同时支持常规String类型以及 double,int,object类型 */
    public HashMap<String, Object> objectParams;

    @Deprecated
    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public HashMap<String, Object> getObjectParams() {
        return objectParams;
    }

    public String getUrl() {
        return url;
    }
}
