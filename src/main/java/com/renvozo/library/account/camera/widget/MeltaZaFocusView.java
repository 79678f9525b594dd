/*
 * Focus ring that receives the focus manager's events and draws two concentric circles inside the
 * last reported rectangle, colored by state. A start sets the rectangle and pulses alpha between 0
 * and 255 every 300 ms until stopped. Success, failure and cancel stop the pulse and fade alpha
 * from 255 to 0 over 300 ms.
 */
package com.renvozo.library.account.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.camera.library.focusmanager.MTCameraFocusManager;

public class MeltaZaFocusView extends View implements MTCameraFocusManager.FocusCallback {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator  focusingAnimator;
    private final ValueAnimator focusedAnimator;

    public MeltaZaFocusView(Context context) {
        this(context, null);
        initAnimators();
    }

    public MeltaZaFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAnimators();
    }

    public MeltaZaFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The animators are created only in this constructor; the other two chain to it.
        super(context, attrs, defStyleAttr);
        focusingAnimator = ValueAnimator.ofInt(0, 255);
        focusedAnimator = ValueAnimator.ofInt(255, 0);
        initAnimators();
    }

    /**
     * Empty until the first start or success event; onDraw draws nothing while it is empty.
     */
    private final Rect focusRect = new Rect();

    @Override
    public void onFocusSuccess(@NonNull Rect rect) {
        focusRect.set(rect);
        paint.setColor(getResources().getColor(R.color.account_camera_focus_success));
        focusingAnimator.cancel();
        focusedAnimator.start();
    }

    @Override
    public void onFocusCanceled() {
        focusingAnimator.cancel();
        focusedAnimator.start();
    }

    @Override
    public void onFocusFailed(@NonNull Rect rect) {
        paint.setColor(getResources().getColor(R.color.account_camera_focus_fail));
        focusingAnimator.cancel();
        focusedAnimator.start();
    }

    @Override
    public void onFocusStart(@NonNull Rect rect) {
        focusRect.set(rect);
        paint.setColor(getResources().getColor(R.color.account_camera_focus_ing));
        // Each event cancels the other animator first, so only one of them drives the alpha at a
        // time.
        focusedAnimator.cancel();
        focusingAnimator.start();
    }

    /**
     * Both update listeners write the animated value to the paint alpha and redraw.
     */
    private void initAnimators() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        focusingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        focusingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        focusingAnimator.setDuration(300);
        focusingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                paint.setAlpha(color);
                invalidate();
            }
        });

        focusedAnimator.setDuration(300);
        focusedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                paint.setAlpha(color);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusRect.isEmpty()) {
            // Radius is half the box width, with an inner circle at one third of it. For example,
            // a 180-wide box gives 90 and 30.
            int radius = focusRect.width() / 2;
            int cx = focusRect.centerX();
            int cy = focusRect.centerY();
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.drawCircle(cx, cy, radius / 3, paint);
        }
    }
}
