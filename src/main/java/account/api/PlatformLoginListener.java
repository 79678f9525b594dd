package account.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.webview.core.CommonWebView;

/**
 * Only onLoginExtra has a default, an empty one. MeltaZa.getPlatformLoginListener may return
 * null, so callers check before use.
 */
public abstract class PlatformLoginListener {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void onLoginStart(FragmentActivity activity,
                                      CommonWebView originalWebView,
                                      MeltaZaPlatform platform,
                                      int loginRequestCode);
    public void onLoginExtra(FragmentActivity activity,
                                      CommonWebView originalWebView,
                                      MeltaZaPlatform platform,
                                      int loginRequestCode, Intent loginRequest) {}
    public abstract void onLoginPrepare(Activity activity);

    /** Lets go of what the listener holds for the activity's web page once that page is destroyed. */
    public void release(FragmentActivity activity) {
    }
}
