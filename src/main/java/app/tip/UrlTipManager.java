/*
 * Decides whether a URL's tip is shown, keyed by root domain. Once a tip is closed, its domain is
 * remembered, and later tips for that domain stay hidden. An empty tip text also hides the bar.
 */
package app.tip;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.image.util.WebUrlUtils;

import java.util.ArrayList;

public class UrlTipManager {
    public final TopTipView tipView;
    public String currentUrl;
    public final ArrayList<String> shownUrls = new ArrayList<>();

    public UrlTipManager(@NonNull TopTipView tipView) {
        this.tipView = tipView;
    }

    public void onTipClosed() {
        tipView.hide();
        // Records the domain of the tip shown last; it is appended even if already in the list.
        shownUrls.add(currentUrl);
    }

    public void showTip(final String url, final String tip) {
        String root = WebUrlUtils.getRootDomain(url);
        // Checked before the tip text, so a closed domain stays hidden even when new text arrives.
        if (shownUrls.contains(root)) {
            //该域名的提示已被关闭过
            tipView.hide();
        } else if (TextUtils.isEmpty(tip)) {
            //没有提示语
            tipView.hide();
        } else {
            tipView.show(tip);
            // Updated only when a tip is actually shown, so a close always applies to the domain
            // last displayed.
            currentUrl = root;
        }
    }
}
