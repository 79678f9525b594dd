/*
 * Overlays an IndexScroller side bar on an expandable list. draw paints the bar after the list,
 * and onSizeChanged and setAdapter pass the new size and adapter on to it. Every touch is routed
 * to onTouchEvent, where the bar gets each event first; the rest go to a lazily built
 * GestureDetector that reports flings to the bar, then to the list's own handling.
 * setFastScrollEnabled creates the bar or releases it, so size and adapter changes reach it only
 * while it exists.
 */
package com.renvozo.library.account.city.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.library.account.core.city.index.IndexScroller;

public class MeltaZaIndexableExpandListView extends ExpandableListView {
    
    /**
     * Returned by isFastScrollEnabled; setFastScrollEnabled keeps it in step with whether
     * sideIndexer exists, but writing this public field directly changes only the reported flag.
     */
    public boolean fastScrollEnabled = false;
    /**
     * Null until fast scroll is turned on; every method that forwards to it checks for null first.
     */
    public IndexScroller sideIndexer = null;
    public GestureDetector gestureDetector = null;
    /**
     * Hides the bar from drawing only; a hidden bar still gets touches first in onTouchEvent.
     */
    public boolean drawIndex = true;
    
    public MeltaZaIndexableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MeltaZaIndexableExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MeltaZaIndexableExpandListView(Context context) {
        super(context);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The list draws first so the bar paints on top of the rows.
        super.draw(canvas);
        
        // Overlay index bar
        if (sideIndexer != null && drawIndex) {
            sideIndexer.draw(canvas);
        }
    }
    
    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Let the index bar follow the new size
        if (sideIndexer != null) {
            sideIndexer.onSizeChanged(w, h, oldw, oldh);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch stream at this level, so row children never receive touches and all
        // events reach onTouchEvent here.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sideIndexer != null) {
            // A true result means the bar used the event: the list then neither scrolls nor feeds
            // the gesture detector.
            if (sideIndexer.onTouchEvent(ev)) {
                return true;
            }
        }
        
        if (gestureDetector == null) {
            
            // Built on the first touch the bar lets through, using the view's context; the
            // listener only watches for flings.
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (sideIndexer != null) {
                        sideIndexer.onFling();
                    }
                    // SimpleOnGestureListener returns false here, so the fling is reported to the
                    // bar without being claimed.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        // Its result is ignored: the detector only observes, and scrolling stays with the list's
        // own handling below.
        gestureDetector.onTouchEvent(ev);
        
        return super.onTouchEvent(ev);
    }
    
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        
        // Hand the new adapter to the index bar
        if (sideIndexer != null) {
            sideIndexer.setAdapter(adapter);
        }
    }
    
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Stored before the bar changes so isFastScrollEnabled matches the requested state.
        fastScrollEnabled = enabled;
        if (enabled) {
            if (sideIndexer == null) {
                // Created once; enabling again keeps the existing bar. setAdapter did not forward
                // any adapter set before this point, because the bar did not exist yet.
                sideIndexer = new IndexScroller(getContext(), this, true);
            }
        } else {
            if (sideIndexer != null) {
                // Released before the reference is dropped; the null then makes draw, touch, size
                // and adapter forwarding skip it.
                sideIndexer.release();
                sideIndexer = null;
            }
        }
    }
}
