package mtcp.web.callback;

import android.content.Context;
import android.content.Intent;

import com.renvozo.mtcpweb.share.ShareParams;

/**
 * 分享相关的回调接口
 */
public interface ShareCallback {
    /**
     * 分享
     *
     * @param activity 分享的activity
     * @param params   分享的参数
     */
    void onShare(Context activity, ShareParams params);

    /**
     * 取消分享
     *
     * @param activity 分享的activity
     */
    void onCancel(Context activity);

    /**
     * 传递新的Intent
     */
    void onNewIntent(Context activity, Intent intent);
    /**
     * 传递activity的返回结果
     */
    void onActivityResult(Context activity, int requestCode, int resultCode, Intent data);


}
