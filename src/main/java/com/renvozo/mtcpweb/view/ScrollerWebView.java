/*
 * Holds an SDKWebView in a frame that the user can pull down with damping and that animates back
 * on release. The web view is taken from WebViewPreloadManager or built new. Once a pull starts,
 * dispatchTouchEvent sets dragging and onInterceptTouchEvent feeds events to onTouchEvent.
 * onTouchEvent moves the frame to negative scroll offsets, and scrollBack with computeScroll
 * returns it to zero.
 */
package com.renvozo.mtcpweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.preload.WebViewPreloadManager;

import app.base.util.view.display.DensityUtils;
import app.image.util.SdkLog;

public class ScrollerWebView extends RelativeLayout {
    public SDKWebView webView;
    public TextView descText;
    public FrameLayout container;

    //可拉动距离
    public int maxPullDistance = 300;
    //阻尼
    public float ratio = 0.7f;
    /**
     * Touch-down point; every move is measured from it, not from the previous move.
     */
    public float downX, downY;
    public int resetDuration = 700;
    //滚动操作
    public Scroller scroller;
    //下拉条件判断。判断是否移动一定的阈值
    public int dragThreshold = DensityUtils.getScreenHeight() / 4;

    //是否拉动中
    public boolean dragging = false;

    //启用下拉刷新
    public boolean enableScroller = true;

    public ScrollerWebView(Context context) {
        this(context, null);
    }

    public ScrollerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initExtras();

        // Created after initView; computeScroll and dispatchTouchEvent use it without a null
        // check.
        scroller = new Scroller(context);
    }

    public final void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.web_webview_canpull, this);
        descText = view.findViewById(R.id.tv_desc_webview);
        // Replaces the default of 300 with 80dp in pixels, the bound for any pull.
        maxPullDistance = DensityUtils.dip2px(80.0F);
        container = view.findViewById(R.id.container_webview);
        try {
            webView = WebViewPreloadManager.getInstance().getSdkWebView();
            if (webView == null) {
                webView = new SDKWebView(getContext());
                //创建WebView后语言配置可能与应用不一致，恢复为应用的配置
                if (!getContext().getResources().getConfiguration().locale.getLanguage().equals(getContext().getApplicationContext().getResources().getConfiguration().locale.getLanguage())) {
                    SdkLog.error("语言", "修复WebView造成的应用设置语言失效");
                    getContext().getResources().updateConfiguration(getContext().getApplicationContext().getResources().getConfiguration(), getContext().getResources().getDisplayMetrics());
                }
            }
            container.addView(webView);
        } catch (Exception e) {
            Log.e("WebView", "WebView初始化失败");
        }
    }

    public final void initExtras() {

    }

    public void setEnableScroller(boolean enableScroller) {
        this.enableScroller = enableScroller;
    }

    /**
     * 滚回
     */
    public final void scrollBack() {
        // Scrolls by the negated offset, so it ends at zero; scrollY -120 gives +120 over
        // resetDuration milliseconds.
        scroller.startScroll(0, container.getScrollY(), 0, 0 - container.getScrollY(), resetDuration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls the frame and requests another draw until the animation finishes.
        if (scroller.computeScrollOffset()) {
            container.scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until the snap-back ends, events are consumed here and never reach children.
        if (!scroller.isFinished()) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // && binds tighter than ||, so a drag starts on a move more down than sideways,
                // past dragThreshold (500px on a 2000px-tall screen), with the page at its top, or
                // whenever the frame is already pulled.
                if (dy > Math.abs(dx) && dy > dragThreshold && webView != null && webView.getScrollY() == 0
                        || container.getScrollY() < 0) {
                    dragging = true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    public SDKWebView getWebView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableScroller) {
            return super.onInterceptTouchEvent(ev);
        }
        // The return still comes from the parent class, so children keep receiving events while
        // dragging.
        if (dragging) {
            onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableScroller) {
            return super.onTouchEvent(event);
        }

        final int cy = container.getScrollY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the drop beyond dragThreshold counts.
                int move = (int) (event.getY() - downY - dragThreshold);
                //离0点越远，阻尼越大 0.1为初始阻尼
                ratio = (float) (0.1 * (maxPullDistance + cy) / maxPullDistance);
                //计算阻尼
                float pullY = move * ratio;
                // With maxPullDistance 240 and cy -120, ratio is 0.05, so a move of 200 gives
                // pullY 10 and toY -130.
                float toY = cy - pullY;
                // A move that would leave the range 0 to -maxPullDistance is dropped, not clamped.
                if (toY <= 0 && toY >= -maxPullDistance) {
                    container.scrollBy(0, (int) -pullY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops onInterceptTouchEvent from forwarding further events.
                dragging = false;
                if (cy != 0) {
                    scrollBack();
                }
                return true;
        }
        return true;
    }

    /**
     * onTouchEvent recomputes ratio on each move, so this value lasts only until the next move.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setText(String text) {
        descText.setText(text);
    }
}
