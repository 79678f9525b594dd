/*
 * A RecyclerView whose height can be capped by maxHeight and which can keep its parent from taking
 * over vertical drags while it can still scroll. Both settings come from XML attributes; a
 * maxHeight of 0 leaves measuring unchanged.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R

class AccountMaxHeightRecyclerView : RecyclerView {

    var maxHeight = 0

    /**
     * 控制是否取消可能存在的父View的touch拦截
     */
    private var disallowIntercept: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.AccountMaxHeightRecyclerView)
        maxHeight = array.getDimensionPixelSize(
            R.styleable.AccountMaxHeightRecyclerView_maxHeight, maxHeight)
        disallowIntercept = array.getBoolean(R.styleable.AccountMaxHeightRecyclerView_disallowInterceptTouchEvent, disallowIntercept)
        array.recycle()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On MOVE, interception is blocked only while the list can scroll up or down; UP and
        // CANCEL hand control back to the parent.
        if (disallowIntercept) {
            if (MotionEvent.ACTION_MOVE == ev.action) {
                parent.requestDisallowInterceptTouchEvent(
                        canScrollVertically(1) || canScrollVertically(-1))
            } else if (MotionEvent.ACTION_CANCEL == ev.action || MotionEvent.ACTION_UP == ev.action) {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * AT_MOST lets the list shrink to its content: with maxHeight 300px, content of 500px measures
     * 300px and content of 200px measures 200px. The parent's height spec is dropped whenever a
     * cap is set.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
            widthSpec,
            if (maxHeight > 0)
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            else heightSpec
        )
    }
}
