/*
 * Connects a TopTipView to a UrlTipManager. attach must run before the other methods, since it
 * creates both objects. The view's close callback leads to dismissTip, which hides the tip and
 * records its domain, while the open callback does nothing.
 */
package app.tip;

import android.view.View;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.entity.URLBean;

public class TopTipController {

    public UrlTipManager manager;
    public TopTipView view;

    public void attach(@NonNull View root) {

        TopTipView.Callback listener = new TopTipView.Callback() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
                dismissTip();
            }
        };
        this.view = new TopTipView(root, listener);
        this.manager = new UrlTipManager(this.view);
    }

    /**
     * Throws NullPointerException if attach has not been called yet.
     */
    public final void dismissTip() {
        manager.onTipClosed();
    }

    public void showTip(URLBean urlBean) {
        // A null bean is ignored and leaves the current tip as it is.
        if (urlBean != null) {
            manager.showTip(urlBean.getUrl(), urlBean.getTip());
        }
    }


}
