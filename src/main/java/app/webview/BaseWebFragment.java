/*
 * Abstract base for a web page screen built around an SDKWebView with a progress bar, a
 * tap-to-refresh view, a download button and a floating download view. inflateView must run first:
 * it calls the subclass's createView, then createWebView, and then looks up the shared views in
 * the returned tree. initWebView either hands the clients to the preload manager, when a web view
 * for the key was preloaded, or sets them on this fragment's own web view. Most methods check
 * their view for null and do nothing when it is missing. Title, source text, close button, top bar
 * and scroller methods are left to subclasses.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.renvozo.mtcpdownload.ui.widget.MTCPDownloadButton;
import com.renvozo.mtcpweb.AbsWebViewFragment;
import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.entity.WebViewDownloadModel;
import com.renvozo.mtcpweb.jsbridge.command.common.OpenAlbumCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.OpenCameraCommand;
import com.renvozo.mtcpweb.preload.WebViewPreloadManager;
import com.renvozo.mtcpweb.view.SDKWebView;
import com.renvozo.mtcpweb.view.SystemDownloadFloat;
import com.renvozo.webview.core.CommonWebView;

import app.image.util.ActivityUtils;
import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import app.webview.callback.WebViewListener;

import java.util.Map;

public abstract class BaseWebFragment implements WebFragmentApi {


    public ProgressBar progressBar;
    public SDKWebView webView;
    public View refreshView;
    public MTCPDownloadButton downloadButton;
    public SystemDownloadFloat downloadFloat;
    /**
     * Set by initWebView and used by destroyWebView to clear the preloaded web view stored under
     * the same key.
     */
    public String webViewKey;

    @Override
    public boolean canGoBack() {
        // Besides answering, this performs the back navigation, so true means the back press was
        // consumed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public CommonWebView getWebView() {
        return webView;
    }

    @Override
    public void showDownloadFloat(String url, String name, Activity activity) {
        if (downloadFloat != null) {
            downloadFloat.show(url, name, activity);
        }
    }

    @Override
    public void hideKeyboard(Activity act) {
        // The keyboard is hidden for the web view's window, and only while the activity is still
        // alive.
        if (webView != null && ActivityUtils.isActivityAlive(act)) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //隐藏键盘
        }
    }

    @Override
    public void destroyWebView() {
        // The preload entry is cleared even when no web view exists; webViewKey is null if
        // initWebView never ran.
        if (null != webView) {
            webView.destroy();
        }
        // 清除该key对应的预加载webview
        WebViewPreloadManager.getInstance().clear(webViewKey, true);
    }

    @Override
    public void clearWebView() {
        if (null != webView) {
            webView.clearView();
        }
    }

    @Override
    public void setProgress(int newProgress) {
        if (progressBar != null) {
            // The bar is made visible on the first update after it was hidden.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void showRefreshView() {
        if (refreshView != null && refreshView.getVisibility() != View.VISIBLE) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initWebView(View.OnClickListener fragment, CommonWebChromeClient commonWebChromeClient, CommonWebViewClient CommonWebViewClient, WebViewListener listener, boolean isCanSaveImageOnLongPress, String webViewKey) {
        // Stored before branching, so destroyWebView can clear the key on either path.
        this.webViewKey = webViewKey;
        if (refreshView != null) {
            refreshView.setOnClickListener(fragment);
        }
        // On this path the clients are cast to AbsWebViewFragment's own client types, and any
        // other subtype throws ClassCastException. CommonWebViewClient and the long-press flag are
        // not applied here.
        if (WebViewPreloadManager.getInstance().curWebViewIsPreloaded(webViewKey)) {
            WebViewPreloadManager.getInstance().setWebChromeClient((AbsWebViewFragment.FragmentWebChromeClient) commonWebChromeClient, webViewKey);
            WebViewPreloadManager.getInstance().setWebViewListener((AbsWebViewFragment.FragmentWebViewClient) listener, webViewKey);
        } else {
            if (webView != null) {
                webView.setIsCanSaveImageOnLongPress(isCanSaveImageOnLongPress);
                webView.setWebChromeClient(commonWebChromeClient);
                webView.setWebViewClient(CommonWebViewClient);
                webView.setCommonWebViewListener(listener);
                // Android Lollipop及以上以兼容模式加载混合内容
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            }
        }
    }

    @Override
    public void loadUrl(String loadUrl, Map<String, String> header) {
        if (webView != null) {
            // A null header map uses the single-argument load, so no extra headers are sent.
            if (header == null) {
                webView.loadUrl(loadUrl);
            } else {
                webView.loadUrl(loadUrl, header);
            }
        }
    }

    @Override
    public void setProgressVisible(boolean isDestroyed) {
        if (progressBar != null) {
            // Nothing happens unless the bar is visible. With true, it fades out over 1000 ms and
            // is set to GONE; with false, progress is reset to 0 and it is hidden at once.
            if (progressBar.getVisibility() == View.VISIBLE) {
                if (isDestroyed) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(1000L);
                    progressBar.startAnimation(alphaAnimation);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setupDownload(AbsWebViewFragment fragment, WebViewDownloadModel downloadModel) {
        // downloadButton is used without a null check, so the inflated layout must contain
        // button_download.
        if (downloadModel != null) {
            downloadButton.setVisibility(View.VISIBLE);
            // No extra map gives the four-argument setup; with one, the extras and the silent flag
            // are passed as well.
            if (downloadModel.getExtraMap() == null) {
                downloadButton.setup(downloadModel.getDownloadUrl(), downloadModel.getPkgName(), downloadModel.getVersionCode(), downloadModel.getGameName());
            } else {
                downloadButton.setup(downloadModel.getDownloadUrl(), downloadModel.getPkgName(), downloadModel.getVersionCode(), downloadModel.getGameName(), downloadModel.getExtraMap(), downloadModel.isSilent());
            }
            downloadButton.bind(fragment);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            // Request 1680 goes to the camera command's result handler and 1681 to the album's.
            // RESULT_OK without data, or any other result code, is ignored for both.
            if (requestCode == 1680) {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    //调用相机返回正常，
                    OpenCameraCommand.processCameraResult(webView, data.getData(), false);
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    //调用相机界面关闭
                    OpenCameraCommand.processCameraResult(webView, null, true);
                }
            } else if (requestCode == 1681) {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    //从相册返回正常（选择的图片）
                    OpenAlbumCommand.processAlbumResult(webView, data.getData(), false);
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    //从相册返回取消
                    OpenAlbumCommand.processAlbumResult(webView, null, true);
                }
            } else {
                // Every other request code is passed on to the web view itself.
                webView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        if (downloadFloat != null) {
            // Float updates stop while paused; onResume resumes them.
            downloadFloat.stopUpdating();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        if (downloadFloat != null) {
            downloadFloat.onResume();
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        // createView runs first so that a subclass can set fields that createWebView then reads.
        View view = createView(inflater, container);
        // These lookups run on the root returned by createView, so every subclass layout should
        // use these ids.
        refreshView = view.findViewById(R.id.rl_web_click_refresh);
        webView = createWebView(view);
        progressBar = view.findViewById(R.id.pb_web);
        downloadButton = view.findViewById(R.id.button_download);
        downloadFloat = view.findViewById(R.id.sys_dl_float);
        return view;
    }

    @Override
    public boolean isRefreshShowing() {
        return refreshView != null && refreshView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideRefreshView() {
        if (refreshView != null && refreshView.getVisibility() == View.VISIBLE) {
            // Uses INVISIBLE rather than GONE, so the view keeps its layout space.
            refreshView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Called by inflateView after createView, with the same root; returns the web view the base
     * class drives.
     */
    public abstract SDKWebView createWebView(View view);

    /**
     * Inflates the subclass layout and returns its root without attaching it to the container.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void setEnableState(boolean enable) {
        if (webView != null) {
            webView.setEnabled(enable);
        }
    }

    @Override
    public void setMenuVisible(boolean show) {
    }

    @Override
    public void refreshNavigation() {
        // The close control is shown exactly when the web view has back history; a missing web
        // view hides it.
        setCloseVisible(webView != null && webView.canGoBack());
    }

    @Override
    public boolean handleFullScreenBack() {
        // The base never consumes the back press.
        return false;
    }

    @Override
    public void onLoadStart() {
        // The error view goes first, then progress restarts at 0, which also makes the bar
        // visible.
        hideRefreshView();
        setProgress(0);
    }
}
