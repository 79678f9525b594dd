/*
 * Variant with a bare web view and no title bar. createView inflates the tab layout and keeps its
 * web view, which createWebView then returns. All title, source text, close, top bar and scroller
 * methods do nothing.
 */
package app.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.view.SDKWebView;

public class TabWebFragment extends BaseWebFragment {

    public SDKWebView tabWebView;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.web_webview_tab_fragment, container, false);
        // Kept in a field because createWebView is called later, with the root, and returns this
        // reference.
        tabWebView = view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public SDKWebView createWebView(View view) {
        return tabWebView;
    }

    @Override
    public void setSourceText(String text) {

    }

    @Override
    public String getTitle() {
        // Returns null, where TitleWebFragment returns an empty string when it has no title view.
        return null;
    }

    @Override
    public void updateTitleWidth() {

    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public void setCloseVisible(boolean show) {

    }

    @Override
    public void setTopBarVisible(boolean android) {

    }

    @Override
    public void setScrollerEnabled(boolean scroller) {

    }
}
