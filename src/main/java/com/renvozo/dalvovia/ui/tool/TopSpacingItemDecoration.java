/*
 * Adds top spacing only to grid items in the first row, meaning those whose adapter position is
 * below the span count; with 3 spans, positions 0, 1 and 2 get it. Other layout managers get no
 * offset.
 */
package com.renvozo.dalvovia.ui.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public TopSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        // The cast is only reached after the instanceof check passes, because && short-circuits; a
        // NO_POSITION value of -1 is below any span count, so such a view also gets the top
        // spacing.
        if(parent.getLayoutManager() instanceof GridLayoutManager && itemPosition < ((GridLayoutManager) parent.getLayoutManager()).getSpanCount()) {
            outRect.top = spacing;
        }
    }
}
