package app.account.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The binding adapters of the account layouts: margins and constraints that depend on the scene
 * (full or half screen) are set from the bindings' computed values, in pixels.
 */
public class LoginCallback {

    public static void setMarginTop(View view, float px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = Math.round(px);
            view.setLayoutParams(params);
        }
    }

    public static void setTopMargin(View view, float px) {
        setMarginTop(view, px);
    }

    public static void setTopOffset(View view, float px) {
        setMarginTop(view, px);
    }

    public static void setMarginBottom(View view, float px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = Math.round(px);
            view.setLayoutParams(params);
        }
    }

    /** Where the view sits between its top and bottom constraints (0 top, 1 bottom). */
    public static void setRatio(View view, float ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).verticalBias = ratio;
            view.setLayoutParams(params);
        }
    }

    /** 0 ties the view's top to its parent's top; -1 unties it. */
    public static void setConstraintToParent(View view, int parentId) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).topToTop = parentId == 0 ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
            view.setLayoutParams(params);
        }
    }

    /** Puts the view below the view of the given id (none for 0). */
    public static void setConstraintToView(View view, int viewId) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams && viewId != 0) {
            ((ConstraintLayout.LayoutParams) params).topToBottom = viewId;
            view.setLayoutParams(params);
        }
    }
}
