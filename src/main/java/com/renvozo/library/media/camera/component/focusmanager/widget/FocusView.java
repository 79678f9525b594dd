/*
 * Draws a tap-to-focus indicator as two concentric circles over the focus rectangle and animates
 * its opacity as focus callbacks arrive. A start callback makes the ring pulse white. Success
 * turns it solid pink and then either fades it or, when the area is held, dims it after two
 * seconds. Failure and cancel fade it out. Every handler shares one Paint whose alpha the two
 * animators and the dim runnable overwrite, so whichever ran last decides how the ring looks.
 */
package com.renvozo.library.media.camera.component.focusmanager.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import camera.focus.AbstractFocusController;
import focus.FocusManager;
import camera.params.ViewportInfo;

import java.util.List;

public class FocusView extends View implements AbstractFocusController.FocusExposureListener, FocusManager.FocusListener {
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pulses alpha between 0 and 255 every 300 ms, reversing direction each time, until cancelled.
     */
    public ValueAnimator mFocusingAnimator = ValueAnimator.ofInt(0, 255);
    public ValueAnimator mDismissAnimator = ValueAnimator.ofInt(255, 0);
    public Rect mFocusRect = new Rect();
    public boolean mHoldFocusArea = false;

    public FocusView(Context context) {
        this(context, null);
        init();
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        mFocusingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFocusingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mFocusingAnimator.setDuration(300);
        mFocusingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });

        mDismissAnimator.setDuration(300);
        mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mFocusRect.isEmpty()) {
            // The outer radius is half the rectangle width and the inner one a third of that, so a
            // 120-pixel-wide rectangle gives radii 60 and 20.
            int size = mFocusRect.width() / 2;
            int centerX = mFocusRect.centerX();
            int centerY = mFocusRect.centerY();
            canvas.drawCircle(centerX, centerY, size, mPaint);
            canvas.drawCircle(centerX, centerY, size / 3, mPaint);
        }
    }

    @Override
    public void onAutoFocusStart(@NonNull Rect focusRect, boolean refocus) {
        // Drops a dim still pending from an earlier held success so it cannot fade this new ring
        // partway through focusing.
        removeCallbacks(mConvertToUnfocusRunnable);
        mFocusRect.set(focusRect);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mDismissAnimator.cancel();
        mFocusingAnimator.start();
    }

    @Override
    public void onAutoFocusSuccess(@NonNull Rect rect) {
        mFocusRect.set(rect);
        mPaint.setColor(Color.parseColor("#f31475"));
        mPaint.setAlpha(255);
        mFocusingAnimator.cancel();
        // When the area is held, the ring stays at full opacity and the runnable later drops it to
        // alpha 50, leaving it faintly visible rather than hidden.
        if (!mHoldFocusArea) {
            mDismissAnimator.start();
        } else {
            postDelayed(mConvertToUnfocusRunnable, 2000);
            invalidate();
        }
    }

    @Override
    public void onAutoFocusFailed(@NonNull Rect rect) {
        // The rectangle is not updated here, so the red fade is drawn at the area set by the last
        // start or success callback.
        mPaint.setColor(Color.parseColor("#FF4444"));
        mFocusingAnimator.cancel();
        mDismissAnimator.start();

    }

    @Override
    public void onAeAfAutoLockStateChanged(boolean enabled) {
    }

    @Override
    public void onFocusAreasChanged(List<ViewportInfo> areas) {
        mFocusRect.setEmpty();
    }

    @Override
    public void onMeteringAreasChanged(List<ViewportInfo> areas) {
        // Fades out only when the metering areas were cleared and the ring is still visible; the
        // fade is posted so that it starts on the view's UI thread.
        if ((areas == null || areas.isEmpty()) && mPaint.getAlpha() > 0) {
            removeCallbacks(mConvertToUnfocusRunnable);
            post(new Runnable() {
                @Override
                public void run() {
                    mDismissAnimator.start();
                }
            });
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        mFocusingAnimator.cancel();
        mDismissAnimator.start();
    }

    public void setHoldFocusArea(boolean isHold) {
        mHoldFocusArea = isHold;
    }

    public Runnable mConvertToUnfocusRunnable = new Runnable() {
        @Override
        public void run() {
            mPaint.setAlpha(50);
            invalidate();
        }
    };
}
