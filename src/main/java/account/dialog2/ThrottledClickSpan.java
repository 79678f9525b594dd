/*
 * Clickable text span that applies its own color and underline and drops clicks arriving within
 * 800 ms of the previous one. The throttle time is a static field, so every instance shares the
 * window: a click on one span blocks clicks on all others for that period. ActivityAwareListener
 * gives listeners a weak handle to their Activity.
 */
package account.dialog2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 多次点击限制的点击事件
 */
public class ThrottledClickSpan extends ClickableSpan {
    public final OnSpanClickListener<ThrottledClickSpan> listener;
    public final int textColor;
    public final boolean underlined;

    /**
     * 创建
     *
     * @param textColor textColor
     * @param listener  listener
     */
    public ThrottledClickSpan(int textColor, OnSpanClickListener<ThrottledClickSpan> listener) {
        // Defaults to no underline.
        this(textColor, false, listener);
    }

    /**
     * 创建
     *
     * @param textColor textColor
     * @param listener  listener
     */
    public ThrottledClickSpan(int textColor, boolean underlined, OnSpanClickListener<ThrottledClickSpan> listener) {
        this.textColor = textColor;
        this.underlined = underlined;
        this.listener = listener;
    }

    public static long lastClickTime;

    @Override
    public void onClick(View widget) {
        // A click at 1300 ms after one at 1000 ms is dropped (gap 300 < 800); at 1900 ms it passes
        // and becomes the new reference.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The timestamp is updated even with a null listener, so such a span still uses up the
        // throttle window.
        if (listener != null) {
            listener.onSpanClick(widget, this);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.clearShadowLayer();
        ds.setUnderlineText(underlined);
        ds.bgColor = Color.TRANSPARENT;
    }

    /**
     * 点击 listener
     *
     * @param <T>
     */
    public interface OnSpanClickListener<T extends ThrottledClickSpan> {
        /**
         * 点击
         *
         * @param view view
         * @param span span
         */
        void onSpanClick(View view, T span);
    }

    /**
     * Activity aware listener.
     *
     * @param <T> type of span
     */
    public static abstract class ActivityAwareListener<T extends ThrottledClickSpan> implements OnSpanClickListener<T> {
        public final WeakReference<Activity> activityRef;

        public ActivityAwareListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public Activity getActivity() {
            // Returns null once the Activity has been collected, so callers must check it.
            return activityRef.get();
        }
    }
}
