package mtcp.web.callback;

import android.content.Context;

/**
 * 结果回调接口
 */

public interface ResultCallback {
    /**
     * 回调结果
     *
     * @param activity       调用的activity
     * @param resultCode     结果码
     * @param dataJsonString 回传的数据
     */
    void onResult(Context activity, int resultCode, String dataJsonString);

    /**
     * 准备回调
     *
     * @param activity 调用的activity
     */
    void onPrepare(Context activity);

}
