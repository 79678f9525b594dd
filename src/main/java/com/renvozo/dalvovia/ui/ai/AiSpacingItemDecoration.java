/*
 * Adds horizontal gaps between the two columns of a grid. Even adapter positions get the spacing
 * on their right and odd ones on their left, so neighbouring items end up 2 × spacing apart and
 * the outer edges get none.
 */
package com.renvozo.dalvovia.ui.ai;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AiSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public AiSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // NO_POSITION is -1, and in Java -1 % 2 is -1 rather than 0, so such a view falls into the
        // left-spacing branch.
        int itemPosition = parent.getChildAdapterPosition(view);

        // 如果是GridLayoutManager且每行有两个项目
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // 判断是否是行的第一个项目或最后一个项目，以处理边界间距
            if (itemPosition % 2 == 0) { // 对于每行的开始项目
                outRect.right = spacing; // 只添加右间距
            } else { // 对于每行的后续项目
                outRect.left = spacing; // 只添加左间距
            }
        }
    }
}
