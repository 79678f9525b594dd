/*
 * Variant with a top bar (close, title, left and right menus) and a ScrollerWebView that wraps the
 * inner web view and shows a source line. createView finds these views; createWebView turns the
 * scroller off and returns the inner web view. The refresh view and the scroller alternate:
 * showing the refresh view hides the scroller, hiding it shows the scroller again. initWebView
 * also routes clicks on the three top-bar text views to the given listener.
 */
package app.webview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.view.SDKWebView;
import com.renvozo.mtcpweb.view.ScrollerWebView;

import app.coroutine.scope.CommonWebChromeClient;
import app.coroutine.scope.CommonWebViewClient;
import app.webview.callback.WebViewListener;

public class TitleWebFragment extends BaseWebFragment {
    // 顶部标题栏的菜单
    public TextView closeTextView;
    public TextView titleView;
    public TextView rightMenu;
    public TextView leftMenu;
    public ScrollerWebView scrollerWebView;
    public SDKWebView innerWebView;
    public View topBar;


    @Override
    public void setSourceText(String text) {
        if (scrollerWebView != null) {
            // The string resource web_webpage_from is used as a format, so it must accept this one
            // argument.
            scrollerWebView.setText(String.format(BaseApplication.getApplication().getString(R.string.web_webpage_from), text));
        }
    }

    @Override
    public String getTitle() {
        // Returns an empty string, not null, when there is no title view.
        return titleView != null ? titleView.getText().toString() : "";
    }

    @Override
    public void updateTitleWidth() {
        if (closeTextView != null && titleView != null && innerWebView != null) {
            // Close hidden and history present: close is shown and the title shrinks to 7 ems to
            // make room. Close shown and no history: close is hidden and the title widens to 9
            // ems. In any other case nothing changes.
            if (closeTextView.getVisibility() != View.VISIBLE && innerWebView.canGoBack()) {
                closeTextView.setVisibility(View.VISIBLE);
                titleView.setMaxEms(7);
            } else if (closeTextView.getVisibility() == View.VISIBLE && !innerWebView.canGoBack()) {
                closeTextView.setVisibility(View.GONE);
                titleView.setMaxEms(9);
            }
        }
    }

    @Override
    public void showRefreshView() {
        super.showRefreshView();
        // Made INVISIBLE, not GONE, so the layout keeps its space while the refresh view is on
        // top.
        if (scrollerWebView != null && scrollerWebView.getVisibility() == View.VISIBLE) {
            scrollerWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initWebView(View.OnClickListener fragment, CommonWebChromeClient commonWebChromeClient, CommonWebViewClient CommonWebViewClient, WebViewListener listener, boolean isCanSaveImageOnLongPress, String webViewKey) {
        super.initWebView(fragment, commonWebChromeClient, CommonWebViewClient, listener, isCanSaveImageOnLongPress, webViewKey);
        // No null checks: createView must have found these views, so inflateView has to run before
        // initWebView.
        leftMenu.setOnClickListener(fragment);
        closeTextView.setOnClickListener(fragment);
        rightMenu.setOnClickListener(fragment);
    }

    @Override
    public void setTitleText(String title) {
        // An empty title or a hidden title view keeps the previous text.
        if (titleView != null && titleView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    @Override
    public void setCloseVisible(final boolean show) {
        // Toggles rightMenu, the same view setMenuVisible drives, so whichever call comes last
        // decides.
        if (rightMenu != null) {
            rightMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideRefreshView() {
        super.hideRefreshView();
        // Brings the page back once the refresh view is gone, undoing showRefreshView.
        if (scrollerWebView != null && scrollerWebView.getVisibility() != View.VISIBLE) {
            scrollerWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTopBarVisible(boolean android) {
        if (topBar != null) {
            topBar.setVisibility(android ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setScrollerEnabled(boolean scroller) {
        if (scrollerWebView != null) {
            scrollerWebView.setEnableScroller(scroller);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.web_webview_fragment, container, false);
        closeTextView = view.findViewById(R.id.tv_web_top_bar_close);
        titleView = view.findViewById(R.id.tv_web_title);
        rightMenu = view.findViewById(R.id.tv_web_top_bar_right_menu);
        leftMenu = view.findViewById(R.id.tv_web_top_bar_left_menu);
        scrollerWebView = view.findViewById(R.id.webview);
        topBar = view.findViewById(R.id.rl_web_top_bar);
        return view;
    }

    @Override
    public SDKWebView createWebView(View view) {
        // The scroller starts disabled until setScrollerEnabled turns it on; innerWebView is kept
        // for updateTitleWidth.
        scrollerWebView.setEnableScroller(false);
        innerWebView = scrollerWebView.getWebView();
        return innerWebView;
    }

    @Override
    public void setMenuVisible(boolean show) {
        if (rightMenu != null) {
            rightMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
