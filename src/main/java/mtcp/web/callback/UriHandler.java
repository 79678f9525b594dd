package mtcp.web.callback;

import android.content.Context;
import android.net.Uri;

/**
 * uri处理的接口
 */
public interface UriHandler {

    /**
     * 是否处理uri
     *
     * @param context 所在的context
     * @param uri     要处理的uri
     * @return 处理返回true, 否则false。
     */
    boolean handleUri(Context context, Uri uri);

    /**
     * @param context context
     * @param action  动作
     * @param uri     Uri
     */
    void dispatch(Context context, String action, Uri uri);
}
