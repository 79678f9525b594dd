package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mtcpweb.AbsWebViewFragment;
import com.renvozo.mtcpweb.entity.WebViewDownloadModel;
import com.renvozo.webview.core.CommonWebView;

import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import app.webview.callback.WebViewListener;

import java.util.Map;

/**
 * Operations a web page fragment exposes. Implementations may leave the title and top bar methods
 * empty.
 */
public interface WebFragmentApi {
    View inflateView(LayoutInflater inflater, ViewGroup container);

    void setSourceText(String text);

    String getTitle();

    void showDownloadFloat(String url, String name, Activity activity);

    void hideKeyboard(Activity activity);

    void destroyWebView();

    void clearWebView();

    void updateTitleWidth();

    void setProgress(int newProgress);

    void showRefreshView();

    void initWebView(View.OnClickListener fragment,
                     CommonWebChromeClient commonWebChromeClient,
                     CommonWebViewClient CommonWebViewClient,
                     WebViewListener listener, boolean isCanSaveImageOnLongPress, String webViewKey);

    void loadUrl(String loadUrl, Map<String, String> header);

    void setTitleText(String title);

    /**
     * In BaseWebFragment, true fades the bar out, while false resets it to zero and hides it at
     * once.
     */
    void setProgressVisible(boolean isDestroyed);

    void setupDownload(AbsWebViewFragment fragment, WebViewDownloadModel downloadModel);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * In BaseWebFragment, a true result means goBack has already been called.
     */
    boolean canGoBack();

    void onPause();

    void onResume();

    void setCloseVisible(final boolean show);

    boolean isRefreshShowing();

    void hideRefreshView();

    /**
     * True shows the top bar and false hides it.
     */
    void setTopBarVisible(boolean android);

    void setScrollerEnabled(boolean scroller);

    CommonWebView getWebView();

    /** Enables or disables the page's view. */
    void setEnableState(boolean enable);

    void setMenuVisible(boolean show);

    /** Shows the close button once the page has history to go back through. */
    void refreshNavigation();

    /** @return true when leaving a full-screen view took the back press */
    boolean handleFullScreenBack();

    /** A page starts loading: the error view goes and the progress starts over. */
    void onLoadStart();
}
