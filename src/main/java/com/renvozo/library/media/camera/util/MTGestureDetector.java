/*
 * Turns raw touch events from the camera layout into callback calls. onTouchEvent first keeps a
 * copy of the gesture's down event and reports finger down, finger up and cancel itself. It then
 * feeds the same event to a ScaleGestureDetector and a GestureDetector, whose listeners forward
 * taps, scrolls, flings and pinches. The down copy and the long-press flag are reset at each
 * ACTION_DOWN, and every step's result is OR-ed into the returned value.
 */
package com.renvozo.library.media.camera.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvozo.library.media.camera.MTCameraLayout;

/**
 * Recognises the gestures on the camera layout and reports them to its CameraLayoutCallback:
 * finger down/up (the first finger is the major one), taps (a tap also goes out as a gesture
 * event with the tap flag), double taps, long press and its release, scrolls, flings with their
 * direction, and the pinch with this detector's scale factor. The first event of each pair is the
 * gesture's down event.
 */
public class MTGestureDetector {

    private final MTCameraLayout.CameraLayoutCallback callback;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Last factor reported by the scale detector; callbacks read it through getScaleFactor during
     * a pinch, and it goes back to 1 when the pinch ends.
     */
    private float scaleFactor = 1f;
    /**
     * Own copy of the current gesture's ACTION_DOWN, made with MotionEvent.obtain because the
     * framework may reuse the event it passes in; null until the first down.
     */
    private MotionEvent start;
    private boolean longPressed;

    public MTGestureDetector(Context context, final MTCameraLayout.CameraLayoutCallback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return callback.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                callback.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                callback.dispatchGestureEvent(start, e, true);
                return callback.onTap(start, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent firstDown) {
                // Called on the second tap's down, after onTouchEvent has already replaced start
                // with that down, so start here is the second down while firstDown is the first.
                return callback.onDoubleTap(firstDown, start, start);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                callback.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                callback.dispatchGestureEvent(e1, e2, false);
                boolean handled = callback.onScroll(e1, e2, dx, dy);
                // Only single-finger drags count as a major scroll, so a two-finger pinch still
                // gets onScroll but not onMajorScroll.
                if (e2.getPointerCount() == 1) {
                    handled |= callback.onMajorScroll(e1, e2, dx, dy);
                }
                return handled;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                boolean handled = callback.onFling(e1, e2, vx, vy);
                // The larger velocity picks the axis, and a tie goes vertical. Example: vx -800
                // and vy 300 is horizontal with vx below zero, so it goes to
                // onFlingFromRightToLeft.
                if (Math.abs(vx) > Math.abs(vy)) {
                    handled |= vx > 0 ? callback.onFlingFromLeftToRight(e1, e2, vx, vy)
                            : callback.onFlingFromRightToLeft(e1, e2, vx, vy);
                } else {
                    // Screen y grows downward, so a negative vy is an upward fling.
                    handled |= vy < 0 ? callback.onFlingFromBottomToTop(e1, e2, vx, vy)
                            : callback.onFlingFromTopToBottom(e1, e2, vx, vy);
                }
                return handled;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scaleFactor = d.getScaleFactor();
                callback.onPinchBegin(MTGestureDetector.this);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scaleFactor = d.getScaleFactor();
                return callback.onPinch(MTGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                // The callback runs before the reset so it can still read the last factor.
                callback.onPinchEnd(MTGestureDetector.this);
                scaleFactor = 1f;
            }
        });
    }

    /** The scale since the previous pinch event; 1 outside a pinch. */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (start != null) {
                start.recycle();
            }
            start = MotionEvent.obtain(event);
            longPressed = false;
        }
        // Goes to the callback before either detector, so the callback sees every event.
        boolean handled = callback.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled |= callback.onMajorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled |= callback.onMinorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled |= callback.onMinorFingerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                handled |= callback.onMajorFingerUp(event);
                // Set by onLongPress only within this gesture, since each down clears it.
                if (longPressed) {
                    handled |= callback.onLongPressUp(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Passes where the gesture began, or null if no down has been seen yet.
                callback.onCancel(start == null ? null : new PointF(start.getX(), start.getY()), event);
                break;
            default:
                break;
        }
        handled |= scaleDetector.onTouchEvent(event);
        handled |= detector.onTouchEvent(event);
        return handled;
    }
}
